package unnamed;

/**
 * UserApi under the name the "my" screen's repository uses.
 */
public class UserClient extends UserApi {
}
