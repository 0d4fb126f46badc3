/*
 * Builds a payment form in code for one payment method of a channel and passes the entered values
 * to a registered callback when the form is submitted. createScrollView or createPaymentLayout
 * creates the root layout, and buildContent fills it in this order: method switch buttons when the
 * channel has more than one method, a block holding the input fields and the confirm button, then
 * the method's message text. Form state lives in static fields: the names of the included inputs,
 * a map of current values and the channel and method codes. Text watchers, select handlers and
 * hidden inputs all write into that value map. Tapping a method button clears the root and
 * rebuilds the form, which resets that state. setCallback must be called for the confirm button to
 * do anything.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrolin.android.model.ChannelInput;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.InputSelectData;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.utils.ViewUtil;
import com.calrolin.android.widget.Pulldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentView {
	/**
	 * Holds the whole form. The method buttons empty it and refill it, so it must refer to the
	 * layout currently on screen.
	 */
	private static LinearLayout	rootLayout	= null;
	interface PaymentCallback{
		void submit(String channel, String method, Params p);
	}
	/**
	 * While this is null, tapping confirm neither validates nor submits.
	 */
	private static PaymentCallback callback = null;
	
	/**
	 * A grid that grows to the full height of all its rows, so it can sit inside the outer
	 * ScrollView without needing to scroll on its own.
	 */
	static class ExpandedGridView extends GridView {

		public ExpandedGridView(Context context) {
			super(context);
		}
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a very large size lets the grid measure every row. The value is
			// shifted right by 2 because the top two bits of a measure spec hold the mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
	
	/**
	 * fillViewport makes the form stretch to the screen height even when its content is shorter.
	 */
	public static ScrollView createScrollView(final Activity activity, final Channels channels, final PaymentMethod method, final Order order) {
		ScrollView sv = new ScrollView(activity);										// 创建最外层的ScrollView
		sv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);
		sv.setBackgroundColor(Color.rgb(240, 240, 240));
		sv.addView(createPaymentLayout(activity, channels, method, true, order));
		return sv;
	}
	
	public static LinearLayout createPaymentLayout(final Activity activity, final Channels channels, final PaymentMethod method, boolean addScroll, final Order order) {
		rootLayout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		// The channel code is kept for the submit callback and is set once per layout, not on each
		// method switch.
		channel = channels.getChannel();
		buildContent(activity, channels, method, order);
		return rootLayout;
	}
	
	/**
	 * Resets the per-form state and appends the form sections to rootLayout. Callers that rebuild
	 * the form must empty rootLayout first, or the old sections stay on screen above the new ones.
	 */
	private static void buildContent(Activity activity, final Channels channels, final PaymentMethod method, Order order) {
		// The method code is stored statically so that the submit handler sends the method
		// currently shown.
		PaymentView.method = method.getMethod();
		// A fresh Params object means values collected under a previously shown method are not
		// carried into this one.
		params = new Params();
		if(inputNames == null){
			// The lists are cleared in place if they already exist. Watchers from a previous build
			// still hold references to this same map.
			inputNames = new ArrayList<String>();
		}else{
			inputNames.clear();
		}
		if (inputValues == null) {
			inputValues = new HashMap<String, String>();
		}else {
			inputValues.clear();
		}
		// With a single method there is nothing to switch to, so the button row is left out.
		if(channels.getMethods().size() > 1){
			rootLayout.addView(createMethodButtons(activity, channels, method, order));//创建支付方式切换按钮
		}	
		LinearLayout block = createBlock(activity, 10);// 创建INPUT框（类似blocks）
		block.addView(createInputs(activity, method, order));// 创建Card号、支付密码等视图INPUTs的创建
		block.addView(createSubmitButton(activity)); // 创建该类INPUT之后确认按钮的视图
		rootLayout.addView(block);
		rootLayout.addView(createMessageView(activity, channels, method));
	}
	
	/**
	 * Adds one button per method, each with layout weight 1, so they share the row equally. For
	 * example, three methods each get a third of the width. The button for the current method gets
	 * the "on" background, and tapping any button, including the current one, rebuilds the form
	 * for that method.
	 */
	public static LinearLayout createMethodButtons(final Activity activity, final Channels channels, final PaymentMethod method, final Order order){
		LinearLayout layout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Cutil.dip2px(activity, 15),Cutil.dip2px(activity, 10),Cutil.dip2px(activity, 15),0);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		List<PaymentMethod> paymentMethods = channels.getMethods();
		for (int i = 0; i < paymentMethods.size(); i++) {
			final PaymentMethod option = paymentMethods.get(i);
			Button btn = new Button(activity);
			btn.setText(option.getName());
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(17);
			btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setPadding(0, 5, 0, 5);
			if(option.getMethod().equals(method.getMethod()) && paymentMethods.size() > 1){
				btn.setBackgroundResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_pay_method_bg_on"));
			}			
			layout.addView(btn);
			btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// The old views are removed first, because buildContent only appends.
					rootLayout.removeAllViews();
					buildContent(activity, channels, option, order);
				}
			});
		}
		return layout;
	}
	
	/**
	 * Height and margins are given in dp and converted to pixels. The cast is valid because
	 * LayoutParams here is the LinearLayout variant.
	 */
	public static View createSpacer(Activity activity, int color, int height, int marginleft, int marginright){
		View view = new View(activity);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Cutil.dip2px(activity, height)));
		((LinearLayout.LayoutParams)(view.getLayoutParams())).setMargins(Cutil.dip2px(activity, marginleft), 0, Cutil.dip2px(activity, marginright), 0);
		view.setBackgroundColor(color);
		return view;
	}
	
	/**
	 * inputNames lists every input the submit handler requires a value for. inputValues maps an
	 * input name to its current value.
	 */
	private static List<String> inputNames = null;
	private static Map<String, String> inputValues = null;
	private static boolean inputsValid = false;
	private static Params params = null;
	private static String channel = null;
	private static String method = null;
	/**
	 * Adds a view for each input that applies to the order (all inputs when order is null) and
	 * records every applied name as required. Hidden inputs get no view; their fixed value goes
	 * straight into inputValues. The top margin is 10dp only when an input's type differs from the
	 * previous entry in the full list, even if that entry was skipped. For example, types text,
	 * text, select give margins 0, 0 and 10.
	 */
	public static LinearLayout  createInputs(final Activity activity, final PaymentMethod method, final Order order){
		LinearLayout inputsLayout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Cutil.dip2px(activity, 10),Cutil.dip2px(activity, 20),Cutil.dip2px(activity, 10),0);
		inputsLayout.setLayoutParams(layoutParams);
		inputsLayout.setOrientation(LinearLayout.VERTICAL);
		
		for(int i = 0; i < method.getInputs().size(); i ++){
			final ChannelInput input = method.getInputs().get(i);
			if(order == null || (order != null && input.supportOrder(order))){
				int margin = 0;
				if(i == 0){
					margin = 0;
				}else if(input.getType().equals(method.getInputs().get(i - 1).getType())){
					margin = 0;
				}else{
					margin = 10;
				}
				inputNames.add(input.getName());
				if("hidden".equals(input.getType())){
					inputValues.put(input.getName(), input.getValue());
				}else{					
					inputsLayout.addView(createInputField(activity, input, margin));
				}
			}
		}
		return inputsLayout;
	}

	/**
	 * Builds the view for one input. A text input becomes an EditText whose watcher keeps
	 * inputValues current. A select input becomes either a three-column grid or a pulldown list.
	 * Any other type yields an empty container.
	 */
	public static LinearLayout createInputField(final Activity activity, final ChannelInput input, int margin){
		LinearLayout inputLayout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams.setMargins(0, Cutil.dip2px(activity, margin), 0, 0);
		inputLayout.setLayoutParams(layoutParams);
		if("text".equals(input.getType())){
			EditText editText = new EditText(activity);
			editText.setHint(input.getCaption());
			editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to full-screen text
			// editing, for example in landscape.
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			editText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_pay_methodinput_text_bg"));
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString();
					// Blank text removes the entry, so the submit check treats the field as
					// missing rather than sending an empty value.
					if(Cutil.checkNull(value)){
						inputValues.remove(input.getName());
					} else{
						inputValues.put(input.getName(), value);
					}
				}
			});
			inputLayout.addView(createSpacer(activity, Color.WHITE, 5, 0, 0));
			inputLayout.addView(editText);
		}else if("select".equals(input.getType())){
			TextView hint = new TextView(activity);
			hint.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			hint.setPadding(5, 0, 0, Cutil.dip2px(activity, 10));
			hint.setText(input.getCaption());
			hint.setTextColor(Color.rgb(133, 133, 133));
			inputLayout.addView(hint);
			// Options are sorted with InputSelectData's own compareTo before display, so display
			// order and the default choice both follow that ordering.
			final List<InputSelectData> datas = InputSelectData.getFromMap(input.getOptions());
			Collections.sort(datas, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareOptions((InputSelectData)o1, (InputSelectData)o2);
				}
				public int compareOptions(final InputSelectData option1, final InputSelectData option2) {
					return option1.compareTo(option2);
				}
			});
			// The first sorted option is preselected, so a select always has a value even if it is
			// never touched. An input with no options makes get(0) throw
			// IndexOutOfBoundsException.
			inputValues.put(input.getName(), datas.get(0).getKey());
			if(input.getOption_type() != null && "grid".equals(input.getOption_type())){
				ExpandedGridView gridView = new ExpandedGridView(activity);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				final InputSelectAdapter adapter = new InputSelectAdapter(datas, activity);
				gridView.setAdapter(adapter);
				gridView.setNumColumns(3);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes the sorted list, which is the same list the adapter
						// displays.
						InputSelectData data = datas.get(position);
						inputValues.put(input.getName(),data.getKey());
						adapter.setSelected(position);
					}
				});
				inputLayout.addView(gridView);
			}else{
				// The pulldown shows the current choice as a centered label with an arrow on the
				// right. The ListView serves as its dropdown content.
				final Pulldown select = new Pulldown(activity);
				select.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Cutil.dip2px(activity, 40)));
				final TextView selectView = new TextView(activity);
				RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				selectParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				selectView.setLayoutParams(selectParams);
				selectView.setText(datas.get(0).getValue());
				selectView.setTextColor(Color.rgb(120, 120, 120));
				ImageView selectImage = new ImageView(activity);
				RelativeLayout.LayoutParams iv = new RelativeLayout.LayoutParams(Cutil.dip2px(activity, 20), LayoutParams.WRAP_CONTENT);
				iv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iv.addRule(RelativeLayout.CENTER_VERTICAL);
				selectImage.setLayoutParams(iv);
				selectImage.setImageResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_select_right"));
				select.addView(selectView);
				select.addView(selectImage);
				select.setBackgroundResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_pay_input_list_bg"));
				select.setClickable(true);
				ListView listview = new ListView(activity);
				listview.setBackgroundDrawable(ViewUtil.getGradient().setSolidColor(Color.WHITE).setCornerRadius(Cutil.dip2px(activity, 5)).setStroke(Cutil.dip2px(activity, 1), Color.rgb(208, 211, 200)).build());
				listview.setAdapter(new InputValueAdapter(datas, activity));
				listview.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				listview.setDivider(new ColorDrawable(Color.rgb(208, 211, 200)));
				listview.setDividerHeight(1);
				select.setMainView(listview);
				listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Picking an entry closes the dropdown, stores the option's key and shows
						// its display value as the label.
						select.close();
						InputSelectData data = datas.get(position);
						inputValues.put(input.getName(),data.getKey());
						selectView.setText(datas.get(position).getValue());
					}
				});
				inputLayout.addView(select);
			}
			
		}
		return inputLayout;
	}
	
	/**
	 * On tap, checks each required name in order. If a name is missing or blank by
	 * Cutil.checkNull, an error alert is shown and the loop stops without submitting. Otherwise
	 * each value is added to params, and after the loop the callback receives the channel code,
	 * the method code and params. For example, with required names card and pin and values
	 * {card:"123"}, card is added, pin is missing, an alert appears and nothing is submitted.
	 */
	private static LinearLayout createSubmitButton(final Activity activity){
		LinearLayout buttonLayout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Cutil.dip2px(activity, 10),Cutil.dip2px(activity, 20),Cutil.dip2px(activity, 10),0);
		buttonLayout.setLayoutParams(layoutParams);
		Button btn = new Button(activity);
		btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btn.setPadding(10, 20, 10, 20);
		btn.setBackgroundResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_btn_do"));
		btn.setTextColor(Color.rgb(66, 103, 25));
		btn.setText(ResourceUtil.getString(activity, "pay_card_confirm"));
		btn.setShadowLayer(1, 1, 1,Color.rgb(226, 241, 170));
		buttonLayout.addView(btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					inputsValid = true;
					for (String inputName : inputNames) {
						if(inputValues.containsKey(inputName)){
							String inputValue = inputValues.get(inputName);
							if(Cutil.checkNull(inputValue)){
								Cutil.alert(activity, ResourceUtil.getString(activity, "pay_input_error"), null);
								inputsValid = false;
								break;
							}else{
								params.addParameter(inputName, inputValues.get(inputName));
							}
						}else{
							Cutil.alert(activity, ResourceUtil.getString(activity, "pay_input_error"), null);
							inputsValid = false;
							break;
						}
					}
					if(inputsValid){
						callback.submit(channel, method, params);
					}
				}					
			}
		});
		return buttonLayout;
	}
	
	private static LinearLayout createMessageView(Activity activity, Channels channels, PaymentMethod method){
		LinearLayout layout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Cutil.dip2px(activity, 15),Cutil.dip2px(activity, 15),Cutil.dip2px(activity, 15),0);
		layout.setLayoutParams(layoutParams);
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.rgb(100, 100, 100));
		tv.setTextSize(14);
		// The method's message is shown only when it is not blank. Otherwise the TextView stays
		// empty but still takes up its margin.
		if(!Cutil.checkNull(method.getMessage())){
			tv.setText(method.getMessage());
		}
		layout.addView(tv);
		return layout;
	}

	/**
	 * A vertical panel with 15dp side margins, a caller-chosen top margin in dp and 20dp bottom
	 * padding, used to group the inputs with the confirm button.
	 */
	private static LinearLayout createBlock(Activity activity, int margin){
		LinearLayout inputLayout = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Cutil.dip2px(activity, 15);
		layoutParams.rightMargin = Cutil.dip2px(activity, 15);
		layoutParams.topMargin = Cutil.dip2px(activity, margin);
		inputLayout.setLayoutParams(layoutParams);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "mobilev2_337_pay_methodblock_bg"));
		inputLayout.setPadding(0, 0, 0, Cutil.dip2px(activity, 20));
		return inputLayout;
	}

	
	/**
	 * Stores a single static callback. A later call replaces the earlier one for every form built
	 * by this class.
	 */
	public static void setCallback(PaymentCallback paymentCallback) {
		callback  = paymentCallback;
	}
}
