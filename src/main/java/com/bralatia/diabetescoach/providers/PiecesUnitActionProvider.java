/*
 * Provides an action-bar item whose submenu switches between showing values in pieces or in
 * packages. The caller sets the current PiecesUnit and a PiecesUnitListener. When the submenu is
 * prepared, it is inflated once, both items get a shared PiecesUnitMenuListener, and the item for
 * the current unit is checked. The unit defaults to PIECES.
 */
package com.bralatia.diabetescoach.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ActionProvider;
import android.support.v7.view.SupportMenuInflater;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.free.R;

import unnamed.PiecesUnitListener;
import unnamed.PiecesUnitMenuListener;

public class PiecesUnitActionProvider extends ActionProvider {
	@NonNull
	private final Context context;
	@NonNull
	private PiecesUnit unit = PiecesUnit.PIECES;
	private PiecesUnitListener listener;

	public PiecesUnitActionProvider(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Call this before the submenu opens. Without a listener, the items get no click handling and
	 * no checked state.
	 */
	public void setUnitListener(@NonNull PiecesUnit unit, PiecesUnitListener listener) {
		this.unit = unit;
		this.listener = listener;
	}

	public PiecesUnit getUnit() { return unit; }

	public void setUnit(@NonNull PiecesUnit unit) { this.unit = unit; }

	public PiecesUnitListener getListener() { return listener; }

	@Nullable
	@Override
	public View onCreateActionView() { return null; }

	@Override
	public boolean hasSubMenu() { return true; }

	/**
	 * Inflates and sets listener onto the menu items.
	 * @param subMenu SubMenu of the action bar icon
	 */
	@Override
	public void onPrepareSubMenu(@NonNull SubMenu subMenu) {
		// onPrepareSubMenu runs every time the submenu opens. This check stops the menu resource
		// from being inflated into it again.
		if (subMenu.findItem(R.id.action_values_in_pieces) == null)
			new SupportMenuInflater(context).inflate(R.menu.pieces_or_packages_popup, subMenu);

		if (listener == null)
			Log.e("PiecesUnitActionProv.", "onPrepareSubMenu() No OnPiecesUnitChangedListener set!");
		else {
			MenuItem piecesItem = subMenu.findItem(R.id.action_values_in_pieces);
			MenuItem packagesItem = subMenu.findItem(R.id.action_values_in_packages);
			PiecesUnitMenuListener menuListener = new PiecesUnitMenuListener(this);
			piecesItem.setOnMenuItemClickListener(menuListener);
			packagesItem.setOnMenuItemClickListener(menuListener);
			// Any unit other than PIECES checks the packages item.
			if (unit == PiecesUnit.PIECES)
				piecesItem.setChecked(true);
			else
				packagesItem.setChecked(true);
		}
	}

	@Override
	public boolean onPerformDefaultAction() { return true; }
}
