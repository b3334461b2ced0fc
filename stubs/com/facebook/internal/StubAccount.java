// Stand-in for the Facebook SDK, which can't reach Facebook from here: reads the signed-in account from backend/data.json.
package com.facebook.internal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubAccount {
    private StubAccount() {}

    private static JSONObject data() {
        try (InputStream in = StubAccount.class.getClassLoader().getResourceAsStream("backend/data.json")) {
            if (in == null) throw new IllegalStateException("backend/data.json not on the class path");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Can't read backend/data.json", e);
        }
    }

    public static JSONObject account() {
        return data().optJSONObject("account");
    }

    /** The account's friends, as entries of "users", in the order of the account's friend ids. */
    public static List<JSONObject> friends() {
        JSONObject data = data();
        JSONArray ids = data.optJSONObject("account").optJSONArray("friends");
        JSONArray users = data.optJSONArray("users");
        List<JSONObject> friends = new ArrayList<>();
        for (int i = 0; ids != null && users != null && i < ids.length(); i++)
            for (int j = 0; j < users.length(); j++)
                if (ids.optString(i).equals(users.optJSONObject(j).optString("id")))
                    friends.add(users.optJSONObject(j));
        return friends;
    }
}
