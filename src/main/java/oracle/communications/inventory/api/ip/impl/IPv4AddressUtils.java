package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.IPv6AddressData;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * IPv4 address helpers of the IP managers: the dotted text form and its numeric value, range and
 * subnet checks, the available host count of subnets, and the assigned or reserved hosts and
 * subnets under a subnet or an IP network.
 */
public final class IPv4AddressUtils {

    private IPv4AddressUtils() {
    }

    /**
     * Checks if the text is a dotted IPv4 address: four decimal numbers from 0 to 255.
     */
    public static boolean isValidIPv4AddressFormat(String address) {
        return getComparableAddress(address) >= 0;
    }

    /**
     * Returns the numeric value of a dotted IPv4 address (e.g. 10.0.1.2 gives 167772418), which
     * orders addresses; -1 when the text is not a valid IPv4 address.
     */
    public static long getComparableAddress(String address) {
        if (address == null) {
            return -1;
        }
        String[] octets = address.trim().split("\\.", -1);
        if (octets.length != 4) {
            return -1;
        }
        long value = 0;
        for (String octet : octets) {
            if (!octet.matches("[0-9]{1,3}") || Integer.parseInt(octet) > 255) {
                return -1;
            }
            value = (value << 8) + Integer.parseInt(octet);
        }
        return value;
    }

    /**
     * Returns the dotted form of a numeric IPv4 address.
     */
    public static String getAddressAsString(long numericAddress) {
        return ((numericAddress >> 24) & 0xFF) + "." + ((numericAddress >> 16) & 0xFF) + "."
                + ((numericAddress >> 8) & 0xFF) + "." + (numericAddress & 0xFF);
    }

    /**
     * Checks that both ends of an IPv4 range lie in the subnet of the template address. A template
     * without a subnet sets no bound.
     */
    public static boolean isIPv4RangeInSameSubnet(String fromRange, String toRange, IPAddress template) {
        return isInSubnet(BigInteger.valueOf(getComparableAddress(fromRange)), template)
                && isInSubnet(BigInteger.valueOf(getComparableAddress(toRange)), template);
    }

    /**
     * Checks that both ends of an IPv6 range lie in the subnet of the template address. A template
     * without a subnet sets no bound.
     */
    public static boolean isIPv6RangeInSameSubnet(String fromRange, String toRange, IPAddress template) {
        return isInSubnet(IPv6AddressData.getComparableAddress(fromRange), template)
                && isInSubnet(IPv6AddressData.getComparableAddress(toRange), template);
    }

    private static boolean isInSubnet(BigInteger address, IPAddress template) {
        IPSubnet subnet = template == null ? null : template.getParentBlock();
        if (subnet == null) {
            return true;
        }
        return address != null && address.signum() >= 0
                && (subnet.getNumericLowerAddress() == null || address.compareTo(subnet.getNumericLowerAddress()) >= 0)
                && (subnet.getNumericUpperAddress() == null || address.compareTo(subnet.getNumericUpperAddress()) <= 0);
    }

    /**
     * Checks if an address of the template's kind and domain already exists with a numeric value
     * from start to end, both included.
     */
    public static boolean hasHostsInRange(BigInteger start, BigInteger end, IPAddress ipAddress) {
        String jpql = "SELECT o FROM " + ipAddress.getClass().getSimpleName()
                + " o WHERE o.numericAddress >= :pStart AND o.numericAddress <= :pEnd";
        if (ipAddress.getIpAddressDomainName() == null) {
            return exists(jpql, "pStart", start, "pEnd", end);
        }
        return exists(jpql + " AND o.ipAddressDomainName = :pDomain", "pStart", start, "pEnd", end,
                "pDomain", ipAddress.getIpAddressDomainName());
    }

    /**
     * A host is assigned while it has a current assignment.
     */
    public static boolean isHostAssigned(IPAddress address) {
        return address.getCurrentAssignment() != null;
    }

    /**
     * A host is reserved while a reservation of it exists.
     */
    public static boolean isHostReserved(IPAddress address) {
        return exists("SELECT o FROM IPAddressReservation o WHERE o.ipAddress = :pAddress", "pAddress", address);
    }

    /**
     * A subnet is partitioned once smaller subnets have been carved from it.
     */
    public static boolean isPartitionedSubnet(IPSubnet subnet) {
        return subnet.getIsSubnetPartitioned();
    }

    public static boolean hasAssignedHostsUnderSubnet(IPSubnet subnet) {
        return exists("SELECT o FROM IPAddress o WHERE o.parentBlock = :pSubnet AND o.currentAssignment IS NOT NULL",
                "pSubnet", subnet);
    }

    public static boolean hasReservedHostsUnderSubnet(IPSubnet subnet) {
        return exists("SELECT o FROM IPAddressReservation o WHERE o.ipAddress.parentBlock = :pSubnet", "pSubnet", subnet);
    }

    /**
     * The hosts under a network are those of the network itself and of the subnets whose root is
     * the network.
     */
    public static boolean hasAssignedHostsUnderIPNetwork(IPSubnet network) {
        return exists("SELECT o FROM IPAddress o WHERE (o.parentBlock = :pNetwork OR o.parentBlock.rootParentBlock = :pNetwork)"
                + " AND o.currentAssignment IS NOT NULL", "pNetwork", network);
    }

    public static boolean hasReservedHostsUnderIPNetwork(IPSubnet network) {
        return exists("SELECT o FROM IPAddressReservation o WHERE o.ipAddress.parentBlock = :pNetwork"
                + " OR o.ipAddress.parentBlock.rootParentBlock = :pNetwork", "pNetwork", network);
    }

    public static boolean hasAssignedSubnetsUnderIPNetwork(IPSubnet network) {
        return exists("SELECT o FROM IPSubnet o WHERE o.rootParentBlock = :pNetwork AND o.currentAssignment IS NOT NULL",
                "pNetwork", network);
    }

    /**
     * Subnets have no reservations (the consumers of a subnet are its assignments alone), so no
     * subnet under a network is reserved.
     */
    public static boolean hasReservedSubnetsUnderIPNetwork(IPSubnet network) {
        return false;
    }

    /**
     * Moves the available host count of the address's subnet by one: up when the address is
     * freed (increment), down when it is taken.
     */
    public static void updateAvailableHostCount(IPv4Address address, boolean increment) {
        if (address.getParentBlock() != null) {
            updateAvailableHostCount(address.getParentBlock(), increment, "1");
        }
    }

    /**
     * Moves the available host count of the subnet by the given number of hosts, up or down. A
     * subnet that keeps no count is left as it is.
     */
    public static void updateAvailableHostCount(IPSubnet subnet, boolean increment, String factor) {
        BigInteger count = subnet.getAvailableHostCount();
        if (count == null) {
            return;
        }
        BigInteger change = new BigInteger(factor);
        subnet.setAvailableHostCount(increment ? count.add(change) : count.subtract(change));
    }

    /**
     * Restricts an IP address search to the addresses whose inventory groups are related to a
     * place matching the geographic location (by its name).
     */
    public static void buildPlaceCriteria(StringBuilder filterStr, Finder finder, List<String> params,
            List<Object> values, CriteriaItem geographicLocation) {
        String param = QueryHelper.createParam(params, geographicLocation.getName());
        String match = QueryHelper.translateStringMatch("vGeoRel.geographicPlace.name", param,
                geographicLocation.getOperator(), false, geographicLocation.getValue(), params, values);
        if (filterStr.length() > 0) {
            filterStr.append(" AND ");
        }
        filterStr.append("o.entityId IN (SELECT vGeoGrp.iPAddress.entityId FROM InvGroupRef vGeoGrp, PlaceInventoryGroupRel vGeoRel"
                + " WHERE vGeoRel.inventoryGroup = vGeoGrp.invGroup AND ").append(match).append(")");
    }

    /**
     * Runs a JPQL query with the given parameter names and values and tells whether it finds
     * anything.
     */
    private static boolean exists(String jpql, Object... namesAndValues) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                finder.addParameter(namesAndValues[i], namesAndValues[i + 1]);
            }
            Collection found = finder.findByJPQL(jpql);
            return found != null && !found.isEmpty();
        } finally {
            finder.close();
        }
    }
}
