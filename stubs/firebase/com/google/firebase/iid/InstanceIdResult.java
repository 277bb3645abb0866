// Stand-in for Firebase Instance ID's result type: the token that FirebaseInstanceId hands out.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
