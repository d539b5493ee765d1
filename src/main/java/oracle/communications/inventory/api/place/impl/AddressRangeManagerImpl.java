/*
 * Matches geographic addresses to address ranges and exposes two extension points for range lookup
 * and validation. findAddressRange and validateAddressForRange build an AspectJ join point and
 * pass it to runExtensionPoint, which runs any configured before, instead or after global rule
 * sets and returns what they leave, or null when none apply. processRanges walks a collection of
 * ranges, reads each range's from, to and odd-even characteristics, looks the named field up in
 * the address map, and returns the first range whose bounds contain that value as judged by
 * isFieldWithinRange. The characteristic name prefixes come from message resources at class load.
 */
package oracle.communications.inventory.api.place.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.place.AddressRangeManager;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;

import org.apache.commons.lang.CharRange;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberRange;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AddressRangeManagerImpl extends BaseInvManager implements AddressRangeManager {
	/**
	 * Static join-point descriptions of the two public methods, built once in the static block
	 * below and reused on every call; runExtensionPoint passes them on to configureMediator.
	 */
	private static final JoinPoint.StaticPart FIND_ADDRESS_RANGE_POINT;
	private static final JoinPoint.StaticPart VALIDATE_ADDRESS_FOR_RANGE_POINT;

	static {
		Factory factory = new Factory("AddressRangeManagerImpl.java", AddressRangeManagerImpl.class);
		FIND_ADDRESS_RANGE_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-findAddressRange-oracle.communications.inventory.api.place.impl.AddressRangeManagerImpl-oracle.communications.inventory.api.entity.GeographicAddress:-address:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.GeographicAddressRange-"),
				73);
		VALIDATE_ADDRESS_FOR_RANGE_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-validateAddressForRange-oracle.communications.inventory.api.place.impl.AddressRangeManagerImpl-oracle.communications.inventory.api.entity.GeographicAddressRange:oracle.communications.inventory.api.entity.GeographicAddress:-range:address:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.GeographicAddressRange-"),
				79);
	}

	private static Log log = LogFactory.getLog();
	/**
	 * Read once per instance at construction, so a log level changed later does not switch the
	 * debug line in processRanges on or off.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Characteristic names starting with these prefixes, underscore included, carry the range
	 * bounds; ODD_EVEN is the name of the parity characteristic and EVEN the value of it that
	 * means even numbers only.
	 */
	private static final String TO = MessageResource.getMessage("addressRange.to_prefix") + "_";
	private static final String FROM = MessageResource.getMessage("addressRange.from_prefix") + "_";
	private static final String ODD_EVEN = MessageResource.getMessage("addressRange.oddEven");
	private static final String EVEN = MessageResource.getMessage("addressRange.even");

	public GeographicAddressRange findAddressRange(GeographicAddress address) throws ValidationException {
		// The manager is passed as both this and target, followed by the method's arguments; the
		// cast means a rule returning anything other than a GeographicAddressRange or null fails
		// with ClassCastException.
		JoinPoint point = Factory.makeJP(FIND_ADDRESS_RANGE_POINT, this, this, address);
		return (GeographicAddressRange) runExtensionPoint(point, FIND_ADDRESS_RANGE_POINT);
	}

	public GeographicAddressRange validateAddressForRange(GeographicAddressRange geoAddrRange,
			GeographicAddress geoAddr) throws ValidationException {
		JoinPoint point = Factory.makeJP(VALIDATE_ADDRESS_FOR_RANGE_POINT, this, this, geoAddrRange, geoAddr);
		return (GeographicAddressRange) runExtensionPoint(point, VALIDATE_ADDRESS_FOR_RANGE_POINT);
	}

	/**
	 * Runs the global rule extensions configured for the extension point around
	 * the default implementation, which yields no range.
	 */
	private static Object runExtensionPoint(JoinPoint point, JoinPoint.StaticPart staticPart) {
		GlobalRuleExtension extension = GlobalRuleExtensionImpl.aspectOf();
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		// If the mediator cannot be configured, the failure is only logged as a warning and the
		// method returns null without running any rule.
		try {
			LogUtil.logBefore(point, extension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(extension,
					point, staticPart);
		} catch (Exception ex) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(ex.getMessage(), null);
			LogUtil.logAfter(point);
			return null;
		}
		// An invalid mediator likewise means no rules run and null is returned.
		if (!mediator.isValid()) {
			LogUtil.logAfter(point);
			return null;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// Both callers pass method-execution join points, so after a before rule no method
			// body is entered and result stays null; other kinds would call doProceed.
			if ("method-execution".equals(point.getKind())) {
				result = null;
			} else {
				result = mediator.getContext().doProceed();
			}
			// Clearing needToProceed makes a later after rule start from this result instead of
			// null.
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// An instead rule's return value overrides anything the before step produced.
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			// When no before or instead rule ran, the after rule starts from null; its return value is
			// what the caller gets.
			if (needToProceed) {
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(point);
		return result;
	}

	public GeographicAddressRange processRanges(Collection<GeographicAddressRange> allRanges,
			Map<String, String> addrMap) throws ValidationException {
		if (this.debugEnabled) {
			log.debug("", "Excecuting processRanges: " + getClass().getName());
		}

		// Ranges are tried in the collection's iteration order and the first match wins, so with
		// overlapping ranges that order decides the result; an empty collection gives null.
		Iterator<GeographicAddressRange> rangeItr = allRanges.iterator();
		while (rangeItr.hasNext()) {
			GeographicAddressRange geoAddrRange = rangeItr.next();
			String from = null;
			String to = null;
			String fieldName = null;
			String addrValue = null;
			String oddEvenValue = null;
			ArrayList<PlaceCharacteristic> rc = new ArrayList(geoAddrRange.getCharacteristics());
			if (rc != null) {
				// Later characteristics overwrite earlier ones: from and to share one fieldName,
				// so whichever bound is read last chooses the address field that is tested.
				for (int i = 0; i < rc.size(); i++) {
					String value = rc.get(i).getValue();
					String name = rc.get(i).getName();
					// Blank values are skipped, so a bound with an empty value counts as absent.
					if (StringUtils.isNotBlank(value)) {
						if (name.startsWith(FROM)) {
							from = value;
							// Drops the first five characters to get the address field key, which
							// lines up with FROM only while that prefix, underscore included, is
							// five characters long; the to branch drops three on the same basis.
							fieldName = StringUtils.substring(name, 5);
							addrValue = addrMap.get(fieldName);
						} else if (name.startsWith(TO)) {
							to = value;
							fieldName = StringUtils.substring(name, 3);
							addrValue = addrMap.get(fieldName);
						} else if (name.equals(ODD_EVEN)) {
							oddEvenValue = value;
						}
					}
				}
			}

			// A range is passed over when the address map has no value for the field or either
			// bound is missing.
			if ((StringUtils.isNotBlank(addrValue)) && (StringUtils.isNotBlank(from))
					&& (StringUtils.isNotBlank(to))) {
				boolean isAddrWithinRange = isFieldWithinRange(from, to, addrValue, oddEvenValue);
				if (isAddrWithinRange) {
					return geoAddrRange;
				}
			}
		}

		return null;
	}

	/**
	 * Chooses a comparison by the shape of from: all digits compares integers, all letters
	 * compares first letters, and anything else splits each bound into letters and digits. In the
	 * first two cases addrValue must have the same shape as from, or the result is false.
	 */
	protected boolean isFieldWithinRange(String from, String to, String addrValue, String oddEvenValue) {
		CharRange cr = null;
		NumberRange nr = null;
		boolean evenRange = false;

		if (StringUtils.isNumeric(from)) {
			if (StringUtils.isNumeric(addrValue)) {
				// The numeric range includes both bounds, so 1 to 9 accepts both 1 and 9.
				nr = new NumberRange(new Integer(from), new Integer(to));
				if (nr.containsNumber(new Integer(addrValue))) {
					// With a parity value, EVEN admits only even numbers and any other non-blank
					// value only odd ones: 1 to 9 with EVEN accepts 4 and rejects 5, while without
					// a parity value both pass.
					if (StringUtils.isNotBlank(oddEvenValue)) {
						if (oddEvenValue.equals(EVEN)) {
							evenRange = true;
						}
						boolean fieldIsOdd = isOdd(addrValue);
						if (evenRange) {
							if (!fieldIsOdd) {
								return true;
							}
							return false;
						}
						if (!evenRange) {
							if (fieldIsOdd) {
								return true;
							}
							return false;
						}
					}
					return true;
				}
			}
		} else if (StringUtils.isAlpha(from)) {
			if (StringUtils.isAlpha(addrValue)) {
				// Only the first character of each string counts, and case matters: A to D accepts
				// Cedar because C lies between A and D, but rejects cedar.
				cr = new CharRange(from.charAt(0), to.charAt(0));
				if (cr.contains(addrValue.charAt(0))) {
					return true;
				}
			}
		} else {
			String fromAlpha = null;
			String fromNumeric = null;
			String toAlpha = null;
			String toNumeric = null;
			// Characters that are neither letters nor digits, such as a hyphen, are dropped, so
			// 12-A splits into letters A and digits 12.
			for (int i = 0; i < from.length(); i++) {
				String fromTemp = StringUtils.substring(from, i, i + 1);
				if (StringUtils.isAlpha(fromTemp)) {
					if (StringUtils.isNotBlank(fromAlpha)) {
						fromAlpha = fromAlpha + fromTemp;
					} else {
						fromAlpha = fromTemp;
					}
				} else if (StringUtils.isNumeric(fromTemp)) {
					if (StringUtils.isNotBlank(fromNumeric)) {
						fromNumeric = fromNumeric + fromTemp;
					} else {
						fromNumeric = fromTemp;
					}
				}
			}

			for (int j = 0; j < to.length(); j++) {
				String toTemp = StringUtils.substring(to, j, j + 1);
				if (StringUtils.isAlpha(toTemp)) {
					if (StringUtils.isNotBlank(toAlpha)) {
						toAlpha = toAlpha + toTemp;
					} else {
						toAlpha = toTemp;
					}
				} else if (StringUtils.isNumeric(toTemp)) {
					if (StringUtils.isNotBlank(toNumeric)) {
						toNumeric = toNumeric + toTemp;
					} else {
						toNumeric = toTemp;
					}
				}
			}

			// Equal digit parts mean the bounds differ only in letters: 12A to 12D accepts 12B,
			// since its digits equal 12 and B lies between A and D, but rejects 13B.
			if (StringUtils.equals(fromNumeric, toNumeric)) {
				String addrAlpha = keepChars(addrValue, true);
				if (StringUtils.equals(fromNumeric, keepChars(addrValue, false)) && fromAlpha != null
						&& toAlpha != null && addrAlpha != null) {
					cr = new CharRange(fromAlpha.charAt(0), toAlpha.charAt(0));
					if (cr.contains(addrAlpha.charAt(0))) {
						return true;
					}
				}
			} else if (fromNumeric != null && toNumeric != null) {
				// The digits of addrValue are compared, so 10A to 20C accepts 15B; a value without
				// digits matches nothing, and the letter parts of the bounds are not compared.
				nr = new NumberRange(new Integer(fromNumeric), new Integer(toNumeric));
				String addrNumeric = keepChars(addrValue, false);
				if (addrNumeric != null && nr.containsNumber(new Integer(addrNumeric))) {
					return true;
				}
			}
		}

		return false;
	}

	protected boolean isOdd(String inputVal) {
		// Parses the whole string as an int, so it expects digits only; 7 gives 7 % 2 = 1, which
		// is odd.
		int num = new Integer(inputVal).intValue();
		if (num % 2 == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the letters, or the digits, of value in order, or null when there are none.
	 */
	private static String keepChars(String value, boolean letters) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (letters ? Character.isLetter(c) : Character.isDigit(c)) {
				sb.append(c);
			}
		}
		// Returning null rather than an empty string lets callers test absence with a null check,
		// as isFieldWithinRange does before comparing.
		return sb.length() > 0 ? sb.toString() : null;
	}
}
