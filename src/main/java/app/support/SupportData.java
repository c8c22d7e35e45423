package app.support;

/**
 * Support-contact data of the deposit ticket screen; DepositTicketFragment only creates it.
 */
public class SupportData {
}
