/*
 * Final class with one static method taking a request, a raw list and a flag.
 */
package unnamed;

import java.util.List;

public final class RequestUtils {

  public static void updateRequests(Request2 request, List incompleteRequests, boolean outermost) {
  }
}
