/*
 * Corrects a received word in place: decode computes twoS syndromes, runEuclid turns them into an
 * error locator sigma and an evaluator omega, findErrorLocations finds sigma's roots, and
 * computeErrorMagnitudes uses omega and sigma's derivative to get each error's value, which decode
 * then subtracts. Coefficient arrays run from highest degree down, so index k of an n-long word
 * holds the degree n-1-k term.
 */
package app.reedsolomon;

import app.errors.ReedSolomonException;

public final class ReedSolomonDecoder {
    private final GaloisField field = GaloisField.DEFAULT;

    /**
     * Tests each nonzero field element as a root, stopping once it has found as many roots as the
     * degree; each root's inverse is an error location. Fewer roots than the degree means the word
     * can't be corrected, so it throws.
     */
    private int[] findErrorLocations(GfPoly errorLocator) throws ReedSolomonException {
        int numErrors = errorLocator.degree();
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ReedSolomonException.getInstance();
        }
        return result;
    }

    private int[] computeErrorMagnitudes(GfPoly errorEvaluator, GfPoly errorLocator,
            int[] errorLocations) {
        int errorLocatorDegree = errorLocator.degree();
        // The degree i-1 coefficient is i times the degree i coefficient, stored highest first:
        // degree 3 fills indices 0, 1, 2 from i = 3, 2, 1.
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        for (int i = 1; i <= errorLocatorDegree; i++) {
            formalDerivativeCoefficients[errorLocatorDegree - i] = field.multiply(i,
                    errorLocator.getCoefficient(i));
        }
        GfPoly formalDerivative = new GfPoly(field, formalDerivativeCoefficients);
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            // The magnitude is -omega(X^-1) / sigma'(X^-1) for location X.
            int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }

    /**
     * Extended Euclid on x^R and the syndrome, stopping once the remainder degree drops below R/2
     * (for R = 6, at degree 2 or less); t tracks the syndrome's multiplier and becomes sigma,
     * while r becomes omega.
     */
    private GfPoly[] runEuclid(GfPoly a, GfPoly b, int R) throws ReedSolomonException {
        if (a.degree() < b.degree()) {
            GfPoly temp = a;
            a = b;
            b = temp;
        }
        GfPoly rLast = a;
        GfPoly r = b;
        GfPoly tLast = field.getZero();
        GfPoly t = field.getOne();
        while (r.degree() >= R / 2) {
            GfPoly rLastLast = rLast;
            GfPoly tLastLast = tLast;
            rLast = r;
            tLast = t;
            if (rLast.isZero()) {
                throw ReedSolomonException.getInstance();
            }
            r = rLastLast;
            GfPoly q = field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.degree());
            int dltInverse = field.inverse(denominatorLeadingTerm);
            // Long division: each pass cancels r's leading term and adds that monomial to the
            // quotient q.
            while (r.degree() >= rLast.degree() && !r.isZero()) {
                int degreeDiff = r.degree() - rLast.degree();
                int scale = field.multiply(r.getCoefficient(r.degree()), dltInverse);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            t = q.multiply(tLast).subtract(tLastLast).negative();
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        // Both results are scaled so that sigma(0) = 1, which a zero constant term can't allow.
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException.getInstance();
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        GfPoly sigma = t.multiplyScalar(inverse);
        GfPoly omega = r.multiplyScalar(inverse);
        return new GfPoly[] { sigma, omega };
    }

    public int decode(int[] received, int twoS, int[] errorPositions) throws ReedSolomonException {
        GfPoly poly = new GfPoly(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // Evaluates at exp(twoS) down to exp(1), so index 0 holds the highest-degree syndrome; if
        // all are zero, it returns 0 and leaves the word unchanged.
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndromeCoefficients[twoS - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return 0;
        }
        GfPoly knownErrors = field.getOne();
        if (errorPositions != null) {
            for (int errorPosition : errorPositions) {
                int lNum = received.length - 1 - errorPosition;
                GfPoly term = new GfPoly(this.field,
                        new int[] { this.field.subtract(0, this.field.exp(lNum)), 1 });
                knownErrors = knownErrors.multiply(term);
            }
        }
        GfPoly syndrome = new GfPoly(field, syndromeCoefficients);
        GfPoly[] sigmaOmega = runEuclid(field.buildMonomial(twoS, 1), syndrome, twoS);
        GfPoly sigma = sigmaOmega[0];
        GfPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = computeErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // Index from a location's log: log 3 in a 10-long word gives index 6, and a log beyond
            // the word gives a negative index and throws.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ReedSolomonException.getInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }
}
