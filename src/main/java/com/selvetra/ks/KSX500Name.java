/*
 * Extracts the CN, O, C and all OU values from a Bouncy Castle X500Name at construction. Each
 * value is the text of the first attribute in its RDN, converted with IETFUtils and stored as
 * UTF-8 bytes.
 */
package com.selvetra.ks;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The parts of an X.500 name the library shows, as UTF-8 bytes ("" when absent). Units keep the
 * order of the encoding, outermost first.
 */
public class KSX500Name {
	public byte[] commonName;
	public byte[] organization;
	public byte[] country;
	public byte[][] units;
	public int unitCount;

	public KSX500Name(X500Name name) {
		// Only the first RDN of each type is kept, so a name with two CN values exposes only the
		// first.
		commonName = first(name, BCStyle.CN);
		organization = first(name, BCStyle.O);
		country = first(name, BCStyle.C);
		RDN[] ous = name.getRDNs(BCStyle.OU);
		units = new byte[ous.length][];
		for (int i = 0; i < ous.length; i++) {
			units[i] = text(ous[i]);
		}
		// Always equal to units.length.
		unitCount = ous.length;
	}

	private static byte[] first(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		return rdns.length == 0 ? new byte[0] : text(rdns[0]);
	}

	private static byte[] text(RDN rdn) {
		// valueToString escapes special characters, e.g. a comma in the value comes out as \,; a
		// value that is not a string type appears as # followed by hex.
		return IETFUtils.valueToString(rdn.getFirst().getValue()).getBytes(StandardCharsets.UTF_8);
	}
}
