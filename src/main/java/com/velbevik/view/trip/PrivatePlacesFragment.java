/*
 * Supplies the fixed list for this CityAreaDialog subclass: a private place entry and a favorites
 * entry. An accommodation entry is put first only when the DAO reports the license checked with
 * the ERROR_CODE_ACC_F string as valid.
 */
package com.velbevik.view.trip;

import com.velbevik.dao.AttractionDao;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.document.PoiItem;
import com.reor_global.barbados.guide.R;

import java.util.Arrays;
import java.util.List;

public class PrivatePlacesFragment extends CityAreaDialog implements TitleListener {

	@Override
	public final void onTitleChanged() {
	}

	@Override
	protected final int getListId() {
		return 1040;
	}

	@Override
	protected final List<PoiItem> getItems() {
		AttractionDao dao = getDao();
		if (dao.isLicenseValid(dao.context.getString(R.string.ERROR_CODE_ACC_F))) {
			// Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
			return Arrays.asList(new PoiItem(true, getDao().getAccommodation()), new PoiItem("=", getString(R.string.Private_Place), 12111112),
					new PoiItem("9", getString(R.string.Favorites), 12111113, getDao().hasFavorites()));
		} else {
			return Arrays.asList(new PoiItem("=", getString(R.string.Private_Place), 12111112),
					new PoiItem("9", getString(R.string.Favorites), 12111113, getDao().hasFavorites()));
		}
	}

}
