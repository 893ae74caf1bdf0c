package unnamed;

import java.util.List;

/**
 * Result of a PermissionManager request. Exactly one method is called: onGranted when every
 * permission is granted, otherwise onDenied with the refused ones.
 */
public abstract class Request2 {

    /**
     * @param all true when every requested permission is granted
     */
    public abstract void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when the user chose "don't ask again" for one of them
     */
    public abstract void onDenied(List<String> permissions, boolean never);
}
