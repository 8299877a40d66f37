package positive;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * A robot peer for tests that run Portia's code outside the engine: each getter answers the
 * value put under its method name, or zero.
 */
final class FakePeer
{
    final Map<String, Object> values = new HashMap<>();

    IAdvancedRobotPeer peer()
    {
        // Every method of the interface goes through this handler, setters included; their answer
        // is ignored.
        return (IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAdvancedRobotPeer.class },
                (proxy, method, args) -> {
                    Object value = values.get(method.getName());
                    Class<?> type = method.getReturnType();
                    // Unset or non-numeric values read as 0 in numeric getters, so an unset
                    // heading is north.
                    Number n = value instanceof Number ? (Number) value : 0;
                    if (type == long.class)
                        return n.longValue();
                    if (type == int.class)
                        return n.intValue();
                    if (type == double.class)
                        return n.doubleValue();
                    // A boolean getter is true only for a stored Boolean.TRUE; other return types
                    // get the stored value, or null.
                    return type == boolean.class ? (Object) Boolean.TRUE.equals(value) : value;
                });
    }

    /** A Portia at (x, y) on an 800 by 600 field, set up as Portia.run sets up a round. */
    static Portia portia(FakePeer fake, double x, double y)
    {
        // The proxy reads the map on every call, so later puts, such as a new getTime, change what
        // Portia sees.
        fake.values.put("getX", x);
        fake.values.put("getY", y);
        fake.values.put("getBattleFieldWidth", 800);
        fake.values.put("getBattleFieldHeight", 600);
        fake.values.put("getGunCoolingRate", 0.1);
        fake.values.put("getEnergy", 100);
        fake.values.put("getOthers", 1);
        Portia portia = new Portia();
        portia.setPeer(fake.peer());
        Battlefield.initialize(portia);
        // The first update runs with an empty history.
        portia.roundState.history = new HashMap();
        portia.roundState.update();
        return portia;
    }
}
