package unnamed;

/**
 * Base of the screens' repositories, which each build their own LiveData sources.
 */
public class BaseRepository {
}
