/*
 * Builds a transaction command text from a template by replacing bracketed placeholders, in both
 * lower and upper case, with the constructor's values. Each public getter calls a different
 * builder. The builders differ only in which placeholders they fill and which they remove along
 * with a neighbouring dot. Every build overwrites the shared result field. Four builders may also
 * rewrite the template field itself, so later calls on the same object see that edited template.
 */
package com.jalravo.utils;

public class MessageTemplate {

    String template, destination, code, nominal, phone, pin;
    String result;


    public MessageTemplate(String template, String destination, String code, String nominal, String phone, String pin) {
        this.template = template;
        this.destination = destination;
        this.code = code;
        this.nominal = nominal;
        this.phone = phone;
        this.pin = pin;
    }

    /**
     * Fills [tujuan] and [kode] and removes the .[PIN] and .[nominal] segments. For example,
     * [kode].[tujuan].[PIN] with code X1 and destination 123 becomes X1.123. Any [hp] placeholder
     * is left in place.
     */
    private String buildBasic(){
        result = template.replace("[tujuan]", destination).replace("[TUJUAN]", destination);
        result = result.replace("[kode]", code).replace("[KODE]", code);
        result = result.replace(".[PIN]", "").replace(".[pin]", "");
        result = result.replace(".[nominal]", "").replace(".[NOMINAL]", "");
        return result.trim();
    }
    private String buildFull(){
        // The guard holds unless the template contains both [hp]. and [HP].; an empty phone then
        // drops the .[hp] segment so no dangling dot remains. phone must not be null, since
        // equalsIgnoreCase is called on it.
        if (!template.contains("[hp].") || !template.contains("[HP].")){
            if (phone.equalsIgnoreCase("")){
                template = template.replace(".[hp]", "").replace(".[HP]", "");
            }
        }
        result = template.replace("[tujuan]", destination).replace("[TUJUAN]", destination);
        result = result.replace("[kode]", code).replace("[KODE]", code);
        result = result.replace("[nominal]", nominal).replace("[NOMINAL]", nominal);
        result = result.replace("[hp]", phone).replace("[HP]", phone);
        // Strips the PIN placeholder with its leading dot, so this message carries every value
        // except the PIN.
        result = result.replace(".[pin]", "").replace(".[PIN]", "");
        return  result.trim();
    }
    private String buildNoPin(){
        if (!template.contains("[hp].") || !template.contains("[HP].")){
            if (phone.equalsIgnoreCase("")){
                template = template.replace(".[hp]", "").replace(".[HP]", "");
            }
        }
        result = template.replace("[tujuan]", destination).replace("[TUJUAN]", destination);
        result = result.replace("[kode]", code).replace("[KODE]", code);
        result = result.replace("[nominal]", nominal).replace("[NOMINAL]", nominal);
        result = result.replace("[hp]", phone).replace("[HP]", phone);
        return  result.trim();
    }
    private String buildWithPin(){
        if (!template.contains("[hp].") || !template.contains("[HP].")){
            if (phone.equalsIgnoreCase("")){
                template = template.replace(".[hp]", "").replace(".[HP]", "");
            }
        }
        result = template.replace("[tujuan]", destination).replace("[TUJUAN]", destination);
        result = result.replace("[kode]", code).replace("[KODE]", code);
        result = result.replace("[nominal]", nominal).replace("[NOMINAL]", nominal);
        result = result.replace("[hp]", phone).replace("[HP]", phone);
        result = result.replace("[pin]", pin).replace("[PIN]", pin);
        return  result.trim();
    }
    private String buildNoCode(){
        if (!template.contains("[hp].") || !template.contains("[HP].")){
            if (phone.equalsIgnoreCase("")){
                template = template.replace(".[hp]", "").replace(".[HP]", "");
            }
        }
        result = template.replace("[tujuan]", destination).replace("[TUJUAN]", destination);
        // Removes [kode] together with its trailing dot instead of filling it, and leaves [hp] and
        // [pin] as they are.
        result = result.replace("[kode].", "").replace("[KODE].", "");
        result = result.replace("[nominal]", nominal).replace("[NOMINAL]", nominal);
        return  result.trim();
    }

    /**
     * True only for a non-null, non-empty string.
     */
    public boolean isFilled(String source){
        return source != null && !source.equalsIgnoreCase("");
    }
    public String getBasicMessage(){
        return buildBasic();
    }
    public String getFullMessage(){
        return buildFull();
    }
    public String getNoPinMessage(){
        return buildNoPin();
    }
    public String getWithPinMessage(){
        return buildWithPin();
    }
    public String getNoCodeMessage(){
        return buildNoCode();
    }
}
