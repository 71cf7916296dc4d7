/*
 * Subject list row whose equality depends on order alone, which SubjectLoader relies on to skip
 * rows that repeat a subject id.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.view.document.PoiItem;

public final class SubjectItem extends PoiItem
{
	public SubjectItem( String description, int order, boolean enabled )
	{
		super( "", description, order, enabled );
	}

	@Override
	public final boolean equals( Object o )
	{
		return ( o instanceof SubjectItem ) ? this.order == ( ( SubjectItem ) o ).order : super.equals( o );
	}
}
