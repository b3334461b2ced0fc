/*
 * Deletes the user's account on the server and, after a 204 reply, wipes the local state. All four
 * cached tables are emptied, the default shared preferences are cleared, the database is closed,
 * and the app restarts at MainActivity in a new task. Any other reply, or none, leaves local data
 * as it was and shows a connection message. The context must be an Activity, because showMain
 * finishes it.
 */
package com.brirarix.app.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.brirarix.app.MainActivity;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import retrofit.client.Response;

public class DeleteAppUserTask extends AsyncTask<Void, Void, Response> {

    private Context context;

    public DeleteAppUserTask(Context context) {
        this.context = context;
    }
    @Override
    protected Response doInBackground(Void... params) {

        return RestServiceImpl.deleteAppUser(Cache.getGcmRegistrationId(context), Cache.getUserId(context));
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if (response != null && response.getStatus() == HttpStatus.NO_CONTENT) {
            deleteTables();
            // commit writes synchronously, so the preferences are gone before MainActivity starts.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .clear()
                    .commit();
            DatabaseManager.getInstance().closeDatabase();
            showMain();
        }
        else {
            toast.setText(context.getString(R.string.connection_issue));
            toast.show();
        }
    }

    /**
     * Bet rows go first and appuser rows last. Each delete has no where clause, so every row in
     * the table is removed.
     */
    private void deleteTables() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("bet", null, null);
        db.delete("match", null, null);
        db.delete("league", null, null);
        db.delete("appuser", null, null);
    }

    private void showMain() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }
}
