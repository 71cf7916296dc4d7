/*
 * Mutable search settings with defaults of state -2, scale 1, radius 30 and limit 100; equals
 * compares only kind, name ignoring case, and state.
 */
package com.velbevik.model;

public final class MapSearchFilter {
	
	public int kind;
	
	public String name;
	
	public int state = -2;
		
	public double minScore = 0;
	
	public double scale = 1;
	
	public double radiusMeters = 30;
	
	public int limit = 100;
	
	

	
	@Override
	public final boolean equals(Object o) 
	{
		boolean areEqual;
		if(o instanceof MapSearchFilter){
			MapSearchFilter filter = (MapSearchFilter) o;
			// minScore, scale, radiusMeters and limit play no part, and a null name equals only
			// another null name.
			areEqual = kind == filter.kind && (name == null ? filter.name == null : name.equalsIgnoreCase(filter.name))  && state == filter.state;
		}
		else
			areEqual = super.equals(o);
		return areEqual;
	}
	
}
