/*
 * java.util.Random is thread-safe, so all callers may share this one unseeded instance.
 */
package unnamed;

import java.util.Random;

/**
 * One shared random source.
 */
public class RandomUtils {
    public static final Random RANDOM = new Random();
}
