package app.order;

import com.jalravo.utils.MessageTemplate;

/**
 * The parts of one transaction command: the product's command template (formatTrx, e.g.
 * "[kode].[tujuan].[pin]"), destination, product code, and the optional nominal, phone and PIN.
 * Values never set are "", since MessageTemplate cannot take null.
 */
public class OrderHolder {

    private String template = "";
    private String destination = "";
    private String code = "";
    private String nominal = "";
    private String phone = "";
    private String pin = "";

    void setTemplate(String template) {
        this.template = template;
    }

    void setDestination(String destination) {
        this.destination = destination;
    }

    void setCode(String code) {
        this.code = code;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public MessageTemplate getTemplate() {
        return new MessageTemplate(template, destination, code, nominal, phone, pin);
    }
}
