package app.topup;

import com.jalravo.head_deposit.model.DataDeposit;

/**
 * Cancel callback of DepositAdapter's pay-button row, implemented by DepositTicketFragment.
 */
public interface ActionDialog {
    void showCancelDialog(DataDeposit dataDeposit);
}
