/*
 * Shows the privacy policy as a PDF asset chosen by the device language and makes agreement depend
 * on reading it. Reaching the last page sets isRead and restyles the agree button, after which
 * agree opens PermissionStatementActivity; before that, agree only shows a toast. Once Open_aPP
 * has been stored, both buttons are hidden and the screen only displays the policy.
 */
package com.drarebex.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

import java.util.Locale;

public class PrivacyActivity extends BaseActivity {

	private zdyActionBar zdyActionBar;
	private Button agree_button;
	private Button refuse_button;
	private PDFView pdfView;
	/**
	 * Starts false and is set to true only on reaching the last page.
	 */
	private boolean isRead;
	private String  pdf_file_name=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		zdyActionBar = (zdyActionBar) findViewById(R.id.zdy_bar);

		zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back,0));

		pdfView=(PDFView)findViewById(R.id.pdfView);

		// Matches on the language code: a French locale gives "fr" and the French asset, while any
		// language not listed, such as "ja", falls back to the default file.
		String lan =Locale.getDefault().getLanguage().toLowerCase();
        switch (lan)
		{
			case "ko"://"한국어": korean
				pdf_file_name="senssunprivacy-Korean.pdf";

				break;
			case "fr"://"Français": french
				pdf_file_name="senssunprivacy-FR.pdf";
				break;

			case "es"://"Español": spanish
				pdf_file_name="senssunprivacy-ES.pdf";
				break;
            case"nl"://"Nederlands":
            	pdf_file_name="senssunprivacy-NL.pdf";
            	break;
            case "pl"://"Polish":
            	pdf_file_name="senssunprivacy-Polish.pdf";
            	break;

			case "pt"://"Português":Portuguese
				pdf_file_name="senssunprivacy-PT.pdf";
				break;

			case "it"://"Italiano"Italian
				pdf_file_name="senssunprivacy-Italian.pdf";
				break;
            case "de"://"German"
				pdf_file_name="senssunprivacy-German.pdf";
				break;
            case "ru"://"Русский": russian
				pdf_file_name="senssunprivacy-Russian.pdf";
				break;
			default:
				pdf_file_name="senssunprivacy.pdf";
				break;
		}

		if(pdf_file_name!=null)
			pdfView.fromAsset(pdf_file_name)
				.enableSwipe(true)
				.defaultPage(0)
				.onPageChange(new OnPageChangeListener() {
					@Override
					public void onPageChanged(int page, int pageCount) {
						// 翻到最后一页视为已阅读
						if(page==pageCount-1){
                           isRead=true;
                            agree_button.setBackground(getResources().getDrawable(R.drawable.permission_btn_bg));
						}
					}
				})
			.load();

		// -1 means the key has never been written; PermissionStatementActivity stores 1 after its
		// routing, so later visits show the policy without the buttons.
		int  open_app =getSharedPreferences("sp", Context.MODE_PRIVATE).getInt("Open_aPP",-1);
		agree_button = (Button) findViewById(R.id.agree_button);
		refuse_button = (Button) findViewById(R.id.refuse_button);
		if(open_app !=-1)
		{
			agree_button.setVisibility(View.GONE);
			refuse_button.setVisibility(View.GONE);
		}

		agree_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Until the last page has been reached, the click only shows a prompt and the
                // screen stays open.
                if(isRead) {
					Intent intent = new Intent(PrivacyActivity.this, PermissionStatementActivity.class);
					PrivacyActivity.this.startActivity(intent);
					finish();
                }else {
					Toast.makeText(PrivacyActivity.this, getString(R.string.prompt_title_01), Toast.LENGTH_SHORT).show();
				}
			}
		});

		refuse_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}


}
