/*
 * Reads a MaxiCode symbol from a pure image. b() requires the PURE_BARCODE hint, samples the grid
 * with c() and decodes it with the c_2 decoder. It then wraps the text, raw bytes and an empty
 * point array in a q_2, and adds the error-correction level when the decoder reports one.
 */
package t8;

import h8.e_2;
import h8.m_2;
import h8.o_2;
import h8.q_2;
import h8.r_2;
import h8.s_2;

import java.util.Map;

import app.scan.b_2;

import u8.c_2;

public final class a_2
    implements o_2
{

    public a_2()
    {
        a = new c_2();
    }

    // Samples the 30x33 module grid from the symbol's bounding box; odd rows are shifted by half a module.
    private static b_2 c(b_2 image)
        throws m_2
    {
        int rect[] = image.i();
        if(rect == null)
            throw m_2.a();
        int left = rect[0];
        int top = rect[1];
        int width = rect[2];
        int height = rect[3];
        b_2 bits = new b_2(30, 33);
        for(int y = 0; y < 33; y++)
        {
            // Example: with height 330 and top 0, y 0 gives (0 + 165) / 33 = 5, the row centre.
            // With width 300, x 29 on an odd row gives (8700 + 150 + 150) / 30 = 300, which
            // Math.min clamps to 299.
            int iy = (y * height + height / 2) / 33 + top;
            for(int x = 0; x < 30; x++)
                if(image.f(Math.min((x * width + width / 2 + (y & 1) * width / 2) / 30, width - 1) + left, iy))
                    bits.p(x, y);
        }
        return bits;
    }

    @Override
    public q_2 a(h8.c_2 binarybitmap)
    {
        // Passes null hints, so the check in b() always throws m_2.a().
        return b(binarybitmap, null);
    }

    @Override
    public q_2 b(h8.c_2 binarybitmap, Map map)
    {
        try
        {
            if(map == null || !map.containsKey(e_2.PURE_BARCODE))
                throw m_2.a();
            b_2 bits = c(binarybitmap.a());
            m8.e_2 decoderresult = a.b(bits, map);
            q_2 result = new q_2(decoderresult.h(), decoderresult.e(), b, h8.a_2.MAXICODE);
            String ecLevel = decoderresult.b();
            if(ecLevel != null)
                result.h(r_2.ERROR_CORRECTION_LEVEL, ecLevel);
            return result;
        }
        catch(Throwable thrown)
        {
            // Any Throwable from the steps above, checked or not, is rethrown with its original
            // type.
            throw rethrow(thrown);
        }
    }

    @Override
    public void reset()
    {
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
    {
        throw (T)thrown;
    }

    private static final s_2 b[] = new s_2[0];
    private final c_2 a;

}
