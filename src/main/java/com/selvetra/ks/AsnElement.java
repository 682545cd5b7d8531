/*
 * Holds one parsed DER header, as filled in by KSByteUtil.parseElement.
 */
package com.selvetra.ks;

/**
 * One DER element: its tag, the length of its contents and where they start.
 */
public class AsnElement {
	public int tag;
	public int length;
	public int valueOffset;
}
