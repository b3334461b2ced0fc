// Stand-in for Google Play services, which only talk to Google's servers: people come from backend/data.json.
package com.google.android.gms.plus;

import com.facebook.internal.StubAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class Plus {
    public static final Api<Void> API = new Api<>();

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) { return person(StubAccount.account()); }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            List<Person> people = new ArrayList<>();
            for (JSONObject friend : StubAccount.friends()) people.add(person(friend));
            PersonBuffer buffer = new PersonBuffer(people);
            return new PendingResult<>(new LoadPeopleResult() {
                @Override
                public Status getStatus() { return new Status(CommonStatusCodes.SUCCESS); }

                @Override
                public PersonBuffer getPersonBuffer() { return buffer; }
            });
        }
    };

    public static final Account AccountApi = new Account() {
        // Does nothing here, unlike Google Play services, which clears the account chosen for the
        // client.
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {}

        // Reports success without revoking anything or disconnecting, so isConnected stays true,
        // unlike Google Play services.
        @Override
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    private Plus() {}

    private static Person person(JSONObject u) {
        String id = u.optString("id"), name = u.optString("name"), url = u.optString("picture", null);
        return new Person() {
            @Override
            public String getId() { return id; }

            @Override
            public String getDisplayName() { return name; }

            @Override
            public Image getImage() { return () -> url; }
        };
    }
}
