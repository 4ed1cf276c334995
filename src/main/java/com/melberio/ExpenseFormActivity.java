/*
 * Provides the expense-specific calls for the shared transaction form. These load one expense, map
 * it into the form, and create, update or delete it through ExpenseService. The calls use the
 * inherited token, ids, edit flag and selected tags.
 */
package com.melberio;

import com.melberio.apiresponsemodel.ExpenseResponse;
import com.melberio.apiservice.ExpenseService;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Expense;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ExpenseFormActivity extends TransactionFormActivity<ExpenseResponse> {

    public ExpenseFormActivity() {
        super("expense");
    }

    private ExpenseService service() {
        // Each call builds a new service proxy.
        return RetrofitClientInstance.getRetrofitInstance(this).create(ExpenseService.class);
    }

    @Override
    protected Call<ExpenseResponse> getTransaction() {
        return service().getExpense(transactionId, "Bearer " + xAuthToken);
    }

    @Override
    protected void fillForm(ExpenseResponse body) {
        Expense expense = body.getExpense();
        // For an expense, the party shown in the form is the recipient name.
        fillForm(expense.getToName(), expense.getDescription(), expense.getAmount(), expense.getCreatedAt(), body.getExpenseTags());
    }

    @Override
    protected Call<ResponseBody> saveTransaction(String party, String detail, double amount, String date, String time) {
        return isEdit
                ? service().updateExpense("Bearer " + xAuthToken, diaryId, transactionId, party, detail, amount, date, time, selectedTags)
                : service().createExpense("Bearer " + xAuthToken, diaryId, party, detail, amount, date, time, selectedTags);
    }

    @Override
    protected Call<ResponseBody> deleteTransaction() {
        // deleteExpense takes the token first, whereas deleteIncome takes the id first.
        return service().deleteExpense("Bearer " + xAuthToken, transactionId);
    }
}
