// Stand-in for Play services' node query result (hidden name d).
package com.google.android.gms.wearable;

import java.util.Set;

public class d {

    private final Set<r> nodes;

    public d(Set<r> nodes) {
        this.nodes = nodes;
    }

    public Set<r> b() {
        return nodes;
    }
}
