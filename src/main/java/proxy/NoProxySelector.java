package proxy;

import nullness.NeverNull;
import nullness.MaybeNull;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.g0_2;

/**
 * Holds no state, so the single shared INSTANCE serves every caller.
 */
public final class NoProxySelector extends ProxySelector {

   public static final NoProxySelector INSTANCE = new NoProxySelector();

   @Override
   public void connectFailed(@MaybeNull URI uri, @MaybeNull SocketAddress address, @MaybeNull IOException exception) {
   }

   @Override
   @NeverNull
   public List<Proxy> select(@MaybeNull URI uri) {
      // A null URI is rejected with IllegalArgumentException, as ProxySelector.select requires.
      if (uri == null) {
         throw new IllegalArgumentException("uri must not be null");
      } else {
         return g0_2.l(Proxy.NO_PROXY);
      }
   }
}
