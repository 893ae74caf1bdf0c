package unnamed;

/**
 * UserInfoApi under the name the draw-card tab uses.
 */
public class UserRepository extends UserInfoApi {
}
