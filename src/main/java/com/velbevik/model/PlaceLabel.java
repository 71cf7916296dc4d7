/*
 * Place label whose identity is the string code(label); equals and hashCode both work on that
 * string without regard to letter case.
 */
package com.velbevik.model;

public final class PlaceLabel
{
	public String label;
	public String description;
	public String code;
	public double distance;
	
	@Override
	public final boolean equals(Object o) {
		// Works against any object's toString, not only another PlaceLabel.
		return o != null && toString().equalsIgnoreCase(o.toString());
	}
	
	@Override
	public final int hashCode() {
		String s = toString();
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Folding each char through upper and then lower case keeps the hash consistent with
			// equalsIgnoreCase; for example "ab(X)" and "AB(x)" hash alike.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
	
	@Override
	public final String toString() {
		return code + "(" + label + ")";
	}
}
