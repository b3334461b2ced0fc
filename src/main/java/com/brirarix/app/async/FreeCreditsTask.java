/*
 * Asks the server to grant extra credits to the current user. After a 204 reply, it adds the same
 * amount to the credits in the local appuser row and shows how much was added. On any other reply,
 * or none, local credits stay as they were and a connection message is shown. The amount is fixed
 * at construction and used for both the request and the local update.
 */
package com.brirarix.app.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import retrofit.client.Response;

public class FreeCreditsTask extends AsyncTask<Void, Void, Response> {

    private Context context;
    private float extraCredits;

    public FreeCreditsTask(Context context, float extraCredits) {
        this.context = context;
        this.extraCredits = extraCredits;
    }

    @Override
    protected Response doInBackground(Void... params) {
        return RestServiceImpl.giveFreeCredits(Cache.getGcmRegistrationId(context),
                Cache.getUserId(context), extraCredits);
    }

    @Override
    protected void onPostExecute(Response response) {

        super.onPostExecute(response);

        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if (response != null && response.getStatus() == HttpStatus.NO_CONTENT) {
            updateCredits();
            // Float.toString renders the amount with a decimal point, e.g. 10 becomes "10.0" in
            // the message.
            toast.setText(String.format(context.getString(R.string.you_got_extra_credits), Float.toString(extraCredits)));
        }
        else {
            toast.setText(context.getString(R.string.connection_issue));
        }

        toast.show();
    }

    private void updateCredits() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        float credits = getUserCredits(db);

        ContentValues cv = new ContentValues();
        // Adds to the stored value: 40 stored plus 10 extra writes 50. If the user has no row,
        // getUserCredits gives 0 and the update changes nothing.
        cv.put("credits", extraCredits + credits);

        db.update("appuser",
                cv,
                "id=?",
                new String[]{Cache.getUserId(context)});
    }

    private float getUserCredits(SQLiteDatabase db) {
        Cursor cursor = db.query("appuser",
                new String[] {"credits"},
                "id=?",
                new String[] {Cache.getUserId(context)},
                null, null, null, null);

        float userCredits = 0;

        // Reads only the first row, and gives 0 when no row matches.
        if (cursor.moveToFirst()) {
            userCredits = cursor.getFloat(0);
        }

        cursor.close();

        return userCredits;
    }
}
