/*
 * Builds a grid of card-type cells from a CardCode, numColumn cells per row, and lets a CheckBox
 * show or hide every row after the first. setCardVauleSetListener has to be called before
 * setCardCode, because the listener is handed to the CardTypeAdapter at the moment the rows are
 * built. setCardValueLayout and setNextBtn have to be called before the box is toggled, since each
 * toggle changes the visibility of both views. The name lookups at the end search the card types
 * of the last CardCode set.
 */
package com.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.game.sdk.adapter.CardTypeAdapter;
import com.game.sdk.domain.CardCode;
import com.game.sdk.util.MResource;

import java.util.ArrayList;

/**
 * 卡种表格：每行 numColumn 种。收起时只显示第一行；勾选 checkBox 展开全部卡种，
 * 展开时下方的面额和下一步按钮隐藏。
 */
public class ExpandGridView extends LinearLayout {
	private Context mContext;
	private LinearLayout cardTypeLineView;
	private CheckBox checkBox;
	private int numColumn = 3;
	private CardCode cardCode;
	private CardVauleSetListener cardVauleSetListener;
	private View cardValueLayout;
	private View nextBtn;

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);
		// Inflating with this view as the root attaches the layout's children to it, which is why
		// the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "expand_flow_layout"), this);
		cardTypeLineView = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "cardTypeLineView"));
		checkBox = (CheckBox) findViewById(MResource.getIdByName(context, "id", "checkBox"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// showRows reads the box's new state, so unchecking hides every row but the first
				// again.
				showRows();
				// Expanded means the face-value area and the next button are hidden; collapsed
				// shows them again.
				setBottomLayoutVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void setNumColumn(int numColumn) {
		this.numColumn = numColumn;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCardVauleSetListener(CardVauleSetListener listener) {
		cardVauleSetListener = listener;
	}

	public void setCardValueLayout(View cardValueLayout) {
		this.cardValueLayout = cardValueLayout;
	}

	public void setNextBtn(View nextBtn) {
		this.nextBtn = nextBtn;
	}

	public void setBottomLayoutVisibility(int visibility) {
		// Both views must already have been set through their setters.
		cardValueLayout.setVisibility(visibility);
		nextBtn.setVisibility(visibility);
	}

	public void setCardCode(CardCode cardCode) {
		this.cardCode = cardCode;
		// A new adapter is built for each CardCode and gets whatever listener is set at this
		// moment.
		CardTypeAdapter adapter = new CardTypeAdapter(mContext, cardCode.cardTypeList, cardVauleSetListener);
		// Old rows are removed first, so calling this again replaces the grid and does not add to
		// it.
		cardTypeLineView.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row starts at every multiple of numColumn: with numColumn 3 and 7 card types,
			// rows start at i = 0, 3 and 6 and hold 3, 3 and 1 cells.
			if (i % numColumn == 0) {
				row = new LinearLayout(mContext);
				// A weight sum of numColumn with weight 1 per cell gives each cell 1/numColumn of
				// the row's width, so the single cell of a short last row still takes only a third
				// when numColumn is 3.
				row.setWeightSum(numColumn);
				cardTypeLineView.addView(row);
			}
			// Width 0 together with weight 1 lets the weight alone decide each cell's width.
			row.addView(adapter.getView(i, null, row),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Applies the box's current state to the new rows, so a collapsed grid shows only its
		// first row.
		showRows();
	}

	private void showRows() {
		// Starts at index 1, so the first row stays visible in both states.
		for (int i = 1; i < cardTypeLineView.getChildCount(); i++) {
			cardTypeLineView.getChildAt(i).setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Linear search that returns the first type with this exact name, or null if there is none.
	 */
	private CardCode.CardType cardType(String name) {
		for (CardCode.CardType type : cardCode.cardTypeList) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * These getters use the lookup result directly, so a name that is not in the current list
	 * throws NullPointerException.
	 */
	public ArrayList<String> getCardValue(String name) {
		return cardType(name).values;
	}

	public String getCardRate(String name) {
		return cardType(name).rate;
	}

	public int getCardTypeId(String name) {
		return cardType(name).id;
	}

	public String getCardSnRule(String name) {
		return cardType(name).snRule;
	}

	public String getCardPwdRule(String name) {
		return cardType(name).pwdRule;
	}
}
