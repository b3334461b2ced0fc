// Stand-in for Google Play services, which only talk to Google's servers.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private final List<Person> people;

    public PersonBuffer(List<Person> people) { this.people = people; }

    public int getCount() { return people.size(); }

    public Person get(int position) { return people.get(position); }

    public void close() {}
}
