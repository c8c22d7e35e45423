package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

/**
 * Debt state shared by the debt screens of one activity: DebtPaymentView gets it from the
 * activity's ViewModelProvider and hands the same instance to HutangBottomSheet and
 * CustomerDebtSheet. The map has the shape DebtDataReader reads ("pelanggan" and one entry per
 * transaction code).
 */
public class CartStore extends ViewModel {

    private final MutableLiveData<HashMap> debtData = new MutableLiveData<>();

    public MutableLiveData<HashMap> getDebtData() {
        return debtData;
    }
}
