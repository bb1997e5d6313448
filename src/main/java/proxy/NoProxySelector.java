/*
 * ProxySelector that connects every request directly: select returns a one-element list holding
 * Proxy.NO_PROXY for any non-null URI, and connection failures are ignored. INSTANCE lets callers
 * share one selector.
 */
package proxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class NoProxySelector extends ProxySelector {

   public static final NoProxySelector INSTANCE = new NoProxySelector();

   @Override
   public void connectFailed(@Nullable URI uri, @Nullable SocketAddress address, @Nullable IOException exception) {
   }

   @Override
   @NotNull
   public List<Proxy> select(@Nullable URI uri) {
      // A null URI is rejected with IllegalArgumentException instead of returning a list.
      if (uri == null) {
         throw new IllegalArgumentException("uri must not be null");
      } else {
         return Collections.singletonList(Proxy.NO_PROXY);
      }
   }
}
