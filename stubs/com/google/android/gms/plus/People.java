// Stand-in for Google Play services, which only talk to Google's servers.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Declares a current-person lookup and a paged load of visible people whose result carries a
 * PersonBuffer.
 */
public interface People {
    Person getCurrentPerson(GoogleApiClient client);

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

    interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }
}
