package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

  /**
   * Each static part identifies one intercepted operation, and each method must pass its own so
   * the advice sees the right signature.
   */
  private static JoinPoint.StaticPart ajc$tjp_12;
  private static JoinPoint.StaticPart ajc$tjp_13;

  // Both operations run through the spec-based argument extension advice.
  @Override
  public String generateCustomConnectivityIdentifier(Connectivity connectivity) throws ValidationException {
    // The join point records this manager as both caller and target, with the connectivity as its
    // only argument, so the advice can inspect that argument.
    JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, connectivity);
    return (String) generateCustomConnectivityIdentifier_aroundBody25$advice(this, connectivity, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_12);
  }

  @Override
  public String getCustomConnectivityIdentifierContext(Connectivity connectivity) throws ValidationException {
    // This uses ajc$tjp_13. Reusing ajc$tjp_12 would make the advice see the identifier operation
    // instead of this one.
    JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, connectivity);
    return (String) getCustomConnectivityIdentifierContext_aroundBody27$advice(this, connectivity, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_13);
  }
}
