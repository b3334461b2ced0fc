/*
 * Collects the signed-in user's friends from Facebook or Google+ and hands them to
 * PersistFriendsTask to store. persistFriends picks the source by whether a Facebook session is
 * active, and each source is queried asynchronously. Its callback turns every returned entry into
 * an AppUser with id, name and picture URL, then starts the task with the whole list. Nothing is
 * stored when the request fails or the reply cannot be parsed, and the caller gets no result back.
 */
package com.brirarix.app.async;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.model.AppUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistFriends {

    private static final String TAG = PersistFriends.class.getSimpleName();

    /**
     * The GoogleApiClient is used only when Facebook is not signed in.
     */
    public static void persistFriends(GoogleApiClient googleApiClient) {
        if (FacebookLogin.isLoggedIn()) {
            persistFacebookFriends();
        } else {
            persistGoogleFriends(googleApiClient);
        }
    }

    private static void persistGoogleFriends(GoogleApiClient googleApiClient) {
        // A null page token starts from the first page, and only that page is read here.
        Plus.PeopleApi.loadVisible(googleApiClient, null)
                .setResultCallback(new ResultCallback());
    }

    private static void persistFacebookFriends() {
        Log.d(TAG, "Persisting User's Friends");
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                new GraphCallback()
        );

        Bundle parameters = new Bundle();
        // Asks for a large picture; buildAppUser(JSONObject) reads its URL from picture.data.url.
        parameters.putString("fields", "id, name, picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static class ResultCallback implements com.google.android.gms.common.api.ResultCallback<People.LoadPeopleResult> {

        @Override
        public void onResult(People.LoadPeopleResult peopleData) {
            // Any status other than SUCCESS is only logged, and no task is started.
            if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                try {
                    List<AppUser> appUsers = new ArrayList<AppUser>();
                    int count = personBuffer.getCount();

                    //Process friends data
                    for (int i = 0; i < count; i++) {
                        Person person = personBuffer.get(i);
                        appUsers.add(buildAppUser(person));
                    }

                    //Persist friends
                    new PersistFriendsTask().execute(appUsers);
                } finally {
                    // The buffer is closed in finally, so it is released even if building an
                    // AppUser throws.
                    personBuffer.close();
                }
            } else {
                Log.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
            }
        }
    }

    private static class GraphCallback implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            List<AppUser> appUsers = new ArrayList<AppUser>();

            // JSONObject.getJSONArray throws instead of returning null when "data" is absent. A
            // missing key, or a friend lacking a field, therefore lands in the catch and the whole
            // list is dropped.
            try {
                if (response != null &&
                        response.getJSONObject() != null &&
                        response.getJSONObject().getJSONArray("data") != null) {

                    JSONArray array = response.getJSONObject().getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        appUsers.add(buildAppUser((JSONObject)array.get(i)));
                    }

                    //Persist friends
                    new PersistFriendsTask().execute(appUsers);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Throws JSONException when id, name or the nested picture.data.url is missing.
     */
    private static AppUser buildAppUser(JSONObject jsonObject) throws JSONException {
        AppUser user = new AppUser();
        user.id = jsonObject.getString("id");
        user.name = jsonObject.getString("name");
        user.profilePicUrl = jsonObject.getJSONObject("picture")
                .getJSONObject("data")
                .getString("url");

        return user;
    }

    private static AppUser buildAppUser(Person currentPerson) {
        AppUser user = new AppUser();

        user.id = currentPerson.getId();
        user.name = currentPerson.getDisplayName();
        user.profilePicUrl = currentPerson.getImage().getUrl();

        // Google+ people without an image get a fixed default picture URL, so later downloads
        // always have a URL to read.
        if (user.profilePicUrl == null) {
            user.profilePicUrl = "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50";
        }

        return user;
    }
}
