package com.jalravo.head_deposit;

import com.jalravo.head_deposit.qris.KonfirmasiDepositQRIS;

/**
 * Deposit confirmation for a bank transfer: the same form and chat hand-over as the QRIS one
 * (amount, transfer date, proof image, then the complaint chat with the deposit CS). Callers pass
 * "topik" ("TRANSFER BANK"), optionally "nominal" and "stringPesan".
 */
public class KonfirmasiDeposit extends KonfirmasiDepositQRIS {

    @Override
    protected String depositVia() {
        String topik = getIntent().getStringExtra("topik");
        return topik != null ? topik : "TRANSFER BANK";
    }
}
