/*
 * Provides the income-specific calls for the shared transaction form. These load one income, map
 * it into the form, and create, update or delete it through IncomeService. The calls use the
 * inherited token, ids, edit flag and selected tags.
 */
package com.melberio;

import com.melberio.apiresponsemodel.IncomeResponse;
import com.melberio.apiservice.IncomeService;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Income;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class IncomeFormActivity extends TransactionFormActivity<IncomeResponse> {

    public IncomeFormActivity() {
        super("income");
    }

    private IncomeService service() {
        // Each call builds a new service proxy.
        return RetrofitClientInstance.getRetrofitInstance(this).create(IncomeService.class);
    }

    @Override
    protected Call<IncomeResponse> getTransaction() {
        // getIncome takes the id before the token.
        return service().getIncome(transactionId, "Bearer " + xAuthToken);
    }

    @Override
    protected void fillForm(IncomeResponse body) {
        Income income = body.getIncome();
        // For income, the party shown in the form is the payer name.
        fillForm(income.getFromName(), income.getDescription(), income.getAmount(), income.getCreatedAt(), body.getIncomeTags());
    }

    @Override
    protected Call<ResponseBody> saveTransaction(String party, String detail, double amount, String date, String time) {
        return isEdit
                ? service().updateIncome("Bearer " + xAuthToken, diaryId, transactionId, party, detail, amount, date, time, selectedTags)
                : service().createIncome("Bearer " + xAuthToken, diaryId, party, detail, amount, date, time, selectedTags);
    }

    @Override
    protected Call<ResponseBody> deleteTransaction() {
        // deleteIncome also takes the id before the token, which is the reverse of the create and
        // update calls.
        return service().deleteIncome(transactionId, "Bearer " + xAuthToken);
    }
}
