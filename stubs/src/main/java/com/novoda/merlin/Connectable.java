// Stand-in for com.novoda.merlin (served by no registry here): the members WifiListener calls.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
