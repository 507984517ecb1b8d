/*
 * Callback that receives every requested permission together with its grant and rationale state.
 */
package com.ixrelin.sdk.permission;

import java.util.List;

public interface OnRequestPermissionsListener {

    void onRequestPermissionsResult(List<Permission> permissionList);

}
