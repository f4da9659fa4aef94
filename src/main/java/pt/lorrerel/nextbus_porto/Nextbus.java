/*
 * Lets a user find the next arrivals at a bus stop in three ways: a line, direction and stop
 * picked from cascaded spinners, a saved favorite, or a stop code typed by hand. Every spinner is
 * first reset by a start* method with one placeholder, then filled from SqlAdapter by a pop*
 * method that puts a prompt entry with id 0 or code "0" at the front. Selection listeners pass
 * choices through shared fields (stringBus, intSentido, stringParagem, stringFavorito) to the next
 * spinner or to the search buttons. Each search goes through searchNextBus, which runs
 * ParseNextBus in the background and shows the result with resultNextBus. Connectivity failures go
 * through internetFail, which retries by a place tag. Result codes 100, 99 and 98 tell the calling
 * activity how this one ended.
 */
package pt.lorrerel.nextbus_porto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Locale;

import org.htmlcleaner.TagNode;

import pt.lorrerel.nextbus_porto.adapt.BusListAdapter;
import pt.lorrerel.nextbus_porto.adapt.FavoritoListAdapter;
import pt.lorrerel.nextbus_porto.adapt.ParagemListAdapter;
import pt.lorrerel.nextbus_porto.adapt.SentidoListAdapter;
import pt.lorrerel.nextbus_porto.adapt.SqlAdapter;
import pt.lorrerel.nextbus_porto.objs.Obj_Favorito;
import pt.lorrerel.nextbus_porto.objs.Obj_Linha;
import pt.lorrerel.nextbus_porto.objs.Obj_NextBus;
import pt.lorrerel.nextbus_porto.objs.Obj_Paragem;
import pt.lorrerel.nextbus_porto.objs.Obj_Sentido;

public class Nextbus extends Activity {

	//views
	Spinner sBus = null;
	/**
	 * Direction spinner; it is filled by popSentido only after a real line is chosen in sBus, and
	 * clean("sentido") disables it and puts back the placeholder.
	 */
	Spinner sSentido = null;
	/**
	 * Stop spinner; it is filled by popParagem from the line code and direction, and selecting a
	 * real stop is the only thing that enables bSearch1.
	 */
	Spinner sParagem = null;
	/**
	 * Searches the stop held in stringParagem; startParagem and clean("paragem") or
	 * clean("bSearch1") disable it again.
	 */
	Button bSearch1 = null;
	/**
	 * Main favorites spinner; popSFavorito(null, null) and clean("bFav") always act on this one,
	 * while the management dialog brings its own spinner.
	 */
	Spinner sFavorito = null;
	/**
	 * Searches the favorite selected in sFavorito; the favorites listener enables it only when a
	 * real code, not "0" or "-1", is selected.
	 */
	Button bFav = null;
	/**
	 * Searches the stop code typed into the nextbus_etCodParagem field, after clickBSearch3
	 * normalizes and validates it.
	 */
	Button bSearch3 = null;

	//helps
	Intent resultIntent = new Intent();

	//varables
	//Varias
	/** Progress Dialog */
	private ProgressDialog loadingDialog;
	//Bus
	ArrayList<Obj_Linha> objBus = null;
	/**
	 * Line code used to load directions; the bus listener sets it, the direction listener then
	 * overwrites it with the direction's code, and that value goes to popParagem and to the
	 * "checkParagem" retry.
	 */
	String stringBus = null;
	//Sentido
	ArrayList<Obj_Sentido> objSentido = null;
	/**
	 * Direction value of the selected Obj_Sentido, passed with stringBus to popParagem;
	 * startSentido resets it to 0.
	 */
	int intSentido;
	//Paragem
	ArrayList<Obj_Paragem> objParagem = null;
	/**
	 * Stop code picked in sParagem; startParagem sets it to null, and clickBSearch1 refuses to
	 * search while it is null or empty.
	 */
	String stringParagem = null;
	//Favorito
	ArrayList<Obj_Favorito> objFavorito = null;
	/**
	 * Code of the last favorite selected in either favorites spinner: "-1" for the startFavorito
	 * placeholder, "0" for the popSFavorito prompt, otherwise a saved code. The delete button in
	 * the management dialog deletes whatever code this holds.
	 */
	String stringFavorito = null;
	//nextBus
	ArrayList<Obj_NextBus> objNextBus = null;
	/**
	 * Last code given to searchNextBus, kept so the "searchNextBus" retry in internetFail can
	 * repeat the same request.
	 */
	String stringNextBusCod = null;
	/**
	 * Warning text returned by the parser; onPostExecute sets it before calling
	 * resultNextBus(true, ...) and clears it before resultNextBus(false, ...), because
	 * resultNextBus reads it from this field.
	 */
	String nextBusWarning = null;
	//SMS
	String stringCodParagem = null; 
	//banner
	private AdView adView; 
	
	//**************************************************************************************
	//*																					   *
	//*                                  	EVENTOS  								       *
	//*                    																   *
	//**************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The loading dialog opened next stays up until onStart has filled the spinners from the
		// database; it cannot be cancelled, so nothing can be touched while the data loads.
		super.onCreate(savedInstanceState);
		
        //progress dialog
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.nextbus_loading));
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        // Shown before setContentView; onStart dismisses it on success and closeLoading dismisses
        // it on failure.
        loadingDialog.show();

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.nextbus);

		//resposta inicial para a activity que chamou
		setResult(100, resultIntent);
		
		//init var's
		//Buss
		sBus = (Spinner) findViewById(R.id.nextbus_sBus);
		sSentido = (Spinner) findViewById(R.id.nextbus_sSentido);
		//Paragens
		sParagem = (Spinner) findViewById(R.id.nextbus_sParagem);
		bSearch1 = (Button) findViewById(R.id.nextbus_bSearch1);
		// The listener fields (BSearch1, BFav, BSearch3) are set when the instance is built, so
		// they already exist when onCreate wires them here.
		bSearch1.setOnClickListener(BSearch1);
		//Favs
		sFavorito = (Spinner) findViewById(R.id.nextbus_sFavorito);
		bFav = (Button) findViewById(R.id.nextbus_bFav);
		bFav.setOnClickListener(BFav);
		//SMSBus
		bSearch3 = (Button) findViewById(R.id.nextbus_bSearch3);
		bSearch3.setOnClickListener(BSearch3);
		
		//**********************************************************************************************
        // FACEBOOK ANALYTICS
		//**********************************************************************************************
		if (FacebookSdk.isInitialized()) {
			  // When the SDK is already set up, only the app activation event is logged.
			  AppEventsLogger.activateApp(getApplication());
			} else {
			  // Otherwise the SDK is initialized with the application context first, because
			  // activateApp needs it ready.
			  FacebookSdk.sdkInitialize(getApplicationContext());
			  AppEventsLogger.activateApp(getApplication());
			}
				
		//**********************************************************************************************
		// FACEBOOK ADS 
		//**********************************************************************************************
		RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.nextbus_ads);

		// The banner view is created in code and added to the layout container; onDestroy releases
		// it.
		adView = new AdView(this,"YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);
		adViewContainer.addView(adView);
		// The ad loads asynchronously; the activity does not wait for it.
		adView.loadAd();
		
	}
	
  @Override
  public void onDestroy(){
	 // The banner is released before the activity itself is torn down.
	 adView.destroy();
	 super.onDestroy();
  }
   
  @Override
  protected void onResume() {
        // Nothing is refreshed on resume; onStart does the data loading.
        super.onResume();
    }
	
    @Override
    protected void onPause() {
        // Nothing is saved on pause; selections live only in the fields.
        super.onPause();
    }

		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds this screen's menu, whose about and favorites entries are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.nextbus, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Gestao do Menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		// Only the about and favorites items are consumed here; any other id goes to the default
		// handling.
		switch (item.getItemId()) {		    
			case R.id.action_about:
				action_about();
				b = true;
				break;	
			case R.id.action_favorito:
				action_favorito();
				b = true;
				break;					
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}	

	//**************************************************************************************
	//*																					   *
	//*                               MENU - ABOUT ME (New Dialog)  					   *
	//*                    																   *
	//**************************************************************************************
	public void action_about() {
		// Untitled dialog with a transparent background, so only the drawn content of the about
		// layout shows.
		Dialog aboutDialog = new Dialog(this);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView(R.layout.about);
		aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			// The version name is read from the package manager; if the package is not found, the
			// dialog still opens, without version text.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			if(pinfo != null){
				TextView aboutAppVersion = (TextView)aboutDialog.findViewById(R.id.about_appversion);
				// The version is prefixed with ": " so it reads after the label in the layout.
				aboutAppVersion.setText(": " + pinfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutDialog.show();
	}
	//**************************************************************************************
	//*																					   *
	//*                    MENU - FAVORITO (New Dialog - Gerir Favoritos)  			       *
	//*                    																   *
	//**************************************************************************************
	public void action_favorito() {
		//Variaveis predefinidas do dialog
		final Dialog favSetup = new Dialog(this);
		// The favorites management dialog can be dismissed with Back; its add sub-dialog cannot.
		favSetup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		favSetup.setContentView(R.layout.nextbus_favsetup);
		favSetup.setCancelable(true);
		favSetup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
		//Spinner do dialog
		final Spinner nextbus_favSetupSpinner = (Spinner) favSetup.findViewById(R.id.nextbus_favSetupSpinner);
		//Funcao de definicao do spinner
		startFavorito(nextbus_favSetupSpinner);
		
		
		//*****************************************************************************************
		//* Botao para Apagar o favorito escolhido da lista										  *
		//*****************************************************************************************
		final Button favSetupDel = (Button) favSetup.findViewById(R.id.nextbus_favSetupDel);
		// Delete asks for confirmation first, then removes the code held in stringFavorito, which
		// the favorites spinner listener last set.
		favSetupDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Nextbus.this);
				alertDialogBuilder
						.setMessage(R.string.nextbus_favoritoDel)
						.setCancelable(false)
						.setPositiveButton(R.string.nextbus_yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								try {
									SqlAdapter db = new SqlAdapter(Nextbus.this);
									// A new SqlAdapter is opened and closed for this single
									// delete; any exception ends in the failure toast in the catch
									// below.
									db.delFavorito(stringFavorito);
									db.close();
									
									// After a delete, both spinners are rebuilt: the main one
									// through clean("bFav") and popSFavorito(null, null), then the
									// dialog's own spinner through startFavorito and popSFavorito
									// with the dialog's spinner and button.
									clean("bFav");
									//repor Spinner e verificar estado do botao para apagar
									popSFavorito(null,null);
									// The dialog spinner and its delete button are disabled until
									// the reload's selection listener enables them again.
									nextbus_favSetupSpinner.setEnabled(false);
									favSetupDel.setEnabled(false);
									// Sets the dialog spinner to the "-1" placeholder before real
									// data is loaded into it.
									startFavorito(nextbus_favSetupSpinner);
									// Both arguments must be non-null, or popSFavorito would fill
									// the main spinner instead of the dialog's.
									popSFavorito(nextbus_favSetupSpinner,favSetupDel);
									
									Toast.makeText(Nextbus.this, R.string.nextbus_favSetupDelSuc,Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									Log.e("action_favorito: ",e.toString());
									Toast.makeText(Nextbus.this,R.string.nextbus_favSetupDelFail,Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton(R.string.nextbus_no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Cancelling leaves the favorite untouched.
								dialog.cancel();
							}
						});
				alertDialogBuilder.show();
			}
		});
		
		//1o Spinner
		popSFavorito(nextbus_favSetupSpinner,favSetupDel);
		
		//*****************************************************************************************
		//* Botao para Adicionar																  *
		//* Ao clicar abre um segundo dialog para introduzir o codigo e o nome			 		  *
		//*****************************************************************************************
		final Button favSetupAdd = (Button) favSetup.findViewById(R.id.nextbus_favSetupAdd);
 		// Add opens a second dialog asking for both a name and a stop code, since no code is known
 		// in this path.
 		favSetupAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			final Dialog favDialog = new Dialog(Nextbus.this);
			favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			favDialog.setCancelable(false);
			favDialog.setContentView(R.layout.nextbus_favdialog);
			favDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			//Layout
			TextView nextbus_favdialogTitle = (TextView) favDialog.findViewById(R.id.nextbus_favdialogTitle);
			// Swaps the short title for the full one used when the code must also be typed.
			nextbus_favdialogTitle.setVisibility(View.GONE);
			TextView nextbus_favdialogTitleFull = (TextView) favDialog.findViewById(R.id.nextbus_favdialogTitleFull);
			nextbus_favdialogTitleFull.setVisibility(View.VISIBLE);
			//Name
			final EditText favDialogTxt = (EditText) favDialog.findViewById(R.id.nextbus_favdialogTxt);
			//Code
			final EditText favDialogTxtCode = (EditText) favDialog.findViewById(R.id.nextbus_favdialogTxtCode);
			// The code field is shown here; favicon hides it because the code is already known
			// there.
			favDialogTxtCode.setVisibility(View.VISIBLE);
			//Cancel
			Button favDialogCancel = (Button) favDialog.findViewById(R.id.nextbus_favdialogCancel);
			// Cancel closes only the add dialog; the management dialog stays open.
			favDialogCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					favDialog.dismiss();
					}
				});
			//Add
			Button favDialogAdd = (Button) favDialog.findViewById(R.id.nextbus_favdialogAdd);
			favDialogAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			// Both fields must be non-blank after trimming; the code is then uppercased in the
			// English locale, so " ab12 " is stored as "AB12", and a duplicate check uses that
			// uppercased form.
			if ((!"".equals(favDialogTxtCode.getText().toString().trim())) && (!"".equals(favDialogTxt.getText().toString().trim()))) {
				//Class access's 
				SqlAdapter db = new SqlAdapter(Nextbus.this);
				//values to be used 1 time only
				String TxtCode = favDialogTxtCode.getText().toString().trim().toUpperCase(Locale.ENGLISH);
				// The name keeps its inner spacing and case; only the ends are trimmed.
				String Txt = favDialogTxt.getText().toString().trim();
				//check if 2 items have the same code
				
				if (db.searchFav(TxtCode) == 0) {

				//colocar em BD
				try {
					// Runs only when searchFav finds no favorite with this code; any other count
					// gives the "already exists" toast below.
					Obj_Favorito favorito = new Obj_Favorito();
					favorito.setCode(TxtCode);
					favorito.setDescr(Txt);
					// A false return is turned into an exception so the failure toast in the catch
					// handles it the same way as a database error.
					if (!db.setFavorito(favorito)) throw new SQLException("setFavorito");
					// The main spinner is reset and reloaded so the new favorite appears in it at
					// once.
					clean("bFav");
					popSFavorito(null,null);
					// popSFavorito sets the dialog spinner clickable again once its new adapter is
					// in place.
					nextbus_favSetupSpinner.setClickable(false);
					// Refreshes the management dialog's spinner and delete button with the new
					// list.
					popSFavorito(nextbus_favSetupSpinner,favSetupDel);
					//show resultado da operacao
					Toast.makeText(Nextbus.this,R.string.nextbus_favdialogAddSuc,Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Log.e("favicon = 0: ", e.toString());
					Toast.makeText(Nextbus.this,R.string.nextbus_favdialogAddFail3,Toast.LENGTH_LONG).show();
				}
				// The adapter is closed and the add dialog dismissed whether the insert worked or
				// not.
				db.close();
				//fecha o dialog de adicionar
				favDialog.dismiss();

				} else {
				// Duplicate code: the dialog stays open so the user can change the code.
				db.close();
				Toast.makeText(Nextbus.this,R.string.nextbus_favdialogAddFail1, Toast.LENGTH_LONG).show();
				}
			}else {
				// A blank name or code only shows a toast; the dialog stays open.
				Toast.makeText(Nextbus.this, R.string.nextbus_favdialogAddFail2,Toast.LENGTH_LONG).show();
				}
			}
		 });
			// The add dialog opens above the management dialog.
			favDialog.show();
			}
		 });
		 // The management dialog is shown after its spinner and both buttons are wired.
		 favSetup.show();
	}

	@Override
	public void onStart() {
		// Runs on every start and loads the screen in order: startAll resets every spinner,
		// popSBus loads lines, popSFavorito loads the main favorites. The first step that fails
		// sets result 99 and finishes the activity.
		super.onStart();
		
		//iniciar todos os adaptadores e ativar o modulo da BusList
		if (startAll()) {
			// Runs only if every reset worked; an empty line table still counts as success,
			// because popSBus returns true on a null list.
			if (popSBus()) {
				if (popSFavorito(sFavorito,bFav)) {
					// The loading dialog from onCreate is closed only when all three steps
					// succeed.
					loadingDialog.dismiss();
				} else {
					// closeLoading shows the favorites error and closes the loading dialog before
					// the activity finishes.
					closeLoading(getString(R.string.nextbus_favoritoFail),true);
					//enviar resposta para a activity que chamou
					setResult(99, resultIntent);
					// Result 99 was set just before, so the caller sees a loading failure.
					finish();
				}
			} else {
				// Line loading failed: toast, close the loading dialog, then result 99.
				closeLoading(getString(R.string.nextbus_busFail),true);
				//enviar resposta para a activity que chamou
				setResult(99, resultIntent);
				finish();
			}
		} else {
			//enviar resposta para a activity que chamou
			setResult(99, resultIntent);
			// A reset failure gives no toast; only the loading dialog is closed before finishing.
			loadingDialog.dismiss();
			finish();
		}

	}

	/**
	 * 
	 * Ativa ou desativa o progressor e mostra se necessario uma mensagem
	 * 
	 * @param erroMsg -> Mensagem que sera impressa em tela
	 * @param loadingShow -> Ativar ou desativar o progress loading
	 */
	private void closeLoading(String erroMsg, Boolean loadingShow) {
		// A toast appears only for a non-null, non-empty message, so searchNextBus can pass "" to
		// close the loading dialog silently.
		if (!(erroMsg == null) && !"".equals(erroMsg)) Toast.makeText(this,erroMsg, Toast.LENGTH_SHORT).show();
		// Click handlers pass false because no loading dialog is open when they reject input.
		if (loadingShow) loadingDialog.dismiss();
	}

	/**
	 * 
	 * Mostra mensagem com indicacao de falha de ligacao a internet
	 * 
	 * @param place -> local onde se encontra a indicacao do tratamento do evento
	 */
	private void internetFail(final String place){

		//alert para esperar
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			// Handles both buttons of the connectivity dialog through one listener, told apart by
			// which.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Try-again checks connectivity again; still offline reopens this same dialog with
				// the same place tag, otherwise the action named by place runs again.
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						//reload
						//objetos em uso inicial
						Functions checkOnline = new Functions(getApplicationContext());
						// A new Functions is built for each check, so every retry tests the
						// current connection state.
						if (!checkOnline.connectionWebSystem()) {
							internetFail(place);
						} else {
							//objetos para recarregar de pedido do utilizador
							switch (place){
								// Tags from the three search buttons rerun their click handlers,
								// which read the current field values again.
								case "bSearch1":
									clickBSearch1();
									break;
								case "bFav":
									clickBFav();
									break;
								case "bSearch3":
									clickBSearch3();
									break;
								//objetos em uso da BD de falha inicial
								case "checkSentido":
									// Reloads directions for the line in stringBus.
									popSentido(stringBus);
									break;
								case "checkParagem":
									// Reloads stops from the stored line code and direction.
									popParagem(stringBus,intSentido);
									break;
								//pesquisa no servidor
								case "searchNextBus":
									// Repeats the last request, whose code is kept in
									// stringNextBusCod.
									searchNextBus(stringNextBusCod);
									break;
							}
						}
						// A tag matching none of the cases does nothing.
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						//sair
						//enviar resposta para a activity que chamou
						setResult(98, resultIntent);
						// Leaving instead sets result 98 and finishes the activity.
						finish();
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancellable, so the user must pick either try again or leave.
		builder.setCancelable(false);
		builder.setMessage(R.string.main_InternetFail);
		builder.setPositiveButton(R.string.nextbus_InternetFailTry, dialogClickListener);
		builder.setNegativeButton(R.string.nextbus_InternetFailExit, dialogClickListener);
		builder.show();

	}

	//**************************************************************************************
	//* 																				   *
	//*                                  	 INICIOS   					  		           *
	//* 		Inicia os spinners com uma ArrayList de 1 elemento dummy			   *
	//*								com o codigo "0"									   *
	//* 																				   *
	//**************************************************************************************

	/**
	 * 
	 * Startar Bus, colocando o primeiro elemento da Array List como dummy
	 */
	private Boolean startBus(){
		// Clears stringBus and gives sBus a one-item list holding a placeholder line with code
		// "0"; returns false if building the adapter throws.
		Boolean b;
		
		//anular as variaveis
		stringBus = null;
		
		ArrayList<Obj_Linha> tmpBuss = new ArrayList<Obj_Linha>();
		try {
			Obj_Linha tmpBus = new Obj_Linha();
			tmpBus.setCode("0");
			tmpBus.setPubCode("0");
			tmpBus.setDescricao(getString(R.string.nextbus_dummy));
			
			tmpBuss.add(0, tmpBus);

			BusListAdapter adapterSBus = new BusListAdapter(this,tmpBuss);
    	    // Padding is saved first because setting a background resource can replace the view's
    	    // padding with the drawable's; restoring it keeps the spinner's layout the same.
    	    int bottom = sBus.getPaddingBottom(), top = sBus.getPaddingTop(),
    	    		right = sBus.getPaddingRight(), left = sBus.getPaddingLeft();
    		// The empty-style background marks the placeholder state; the pop methods switch to
    		// the filled style.
    		sBus.setBackgroundResource(R.drawable.spinner_empty);
    		sBus.setPadding(left, top, right, bottom);
    		
    		sBus.setAdapter(adapterSBus);
    	
    		b = true;
		} catch (Exception e) {
			Log.e("Start Bus","Error: " + e.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * 
	 * Startar Sentidos, colocando o primeiro elemento da Array List como dummy
	 */
	private Boolean startSentido(){
		// Resets intSentido to 0 and gives sSentido a one-item placeholder list with id 0; returns
		// false on any exception.
		Boolean b;
		
		try {
			
			//anular as variaveis
			intSentido = 0;
			
			ArrayList<Obj_Sentido> tmpSentidos = new ArrayList<Obj_Sentido>();
			Obj_Sentido tmpSentido = new Obj_Sentido();
			tmpSentido.setId(0);
			tmpSentido.setCode("0");
			tmpSentido.setDescr_dir(getString(R.string.nextbus_dummy));
			tmpSentido.setDescr(getString(R.string.nextbus_dummy));
			tmpSentido.setDir(0);

			tmpSentidos.add(0,tmpSentido);
			
			// The placeholder carries both description fields so the adapter can show whichever
			// one it uses.
			SentidoListAdapter adapterSSentido = new SentidoListAdapter(this,tmpSentidos);
			int bottom = sSentido.getPaddingBottom(), top = sSentido.getPaddingTop(),
				right = sSentido.getPaddingRight(), left = sSentido.getPaddingLeft();
			sSentido.setBackgroundResource(R.drawable.spinner_empty);
			sSentido.setPadding(left, top, right, bottom);

			// Setting the adapter replaces any earlier list, but the item listener from an earlier
			// popSentido stays attached.
			sSentido.setAdapter(adapterSSentido);
			b = true;
		} catch (Exception e) {
			Log.e("Start Sentido","Error: " + e.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * 
	 * Startar Paragems, colocando o primeiro elemento da Array List como dummy
	 */
	private Boolean startParagem(){
		// Clears stringParagem, gives sParagem a placeholder stop with id 0, and disables bSearch1
		// so no search can use a stale stop.
		Boolean b;
		
		try {
			//anular as variaveis
			stringParagem = null;

			ArrayList<Obj_Paragem> tmpParagens = new ArrayList<Obj_Paragem>();
			Obj_Paragem paragem = new Obj_Paragem();
			paragem.setId(0);
			paragem.setCodeLine("0");
			paragem.setDirLine(0);
			paragem.setZone("0");
			paragem.setCode("0");
			paragem.setName(getString(R.string.nextbus_dummy));
			paragem.setAddress("0");
			paragem.setSequence(0);

			tmpParagens.add(0, paragem);
			// The placeholder sets every stop field so the adapter never reads an unset value from
			// it.
			ParagemListAdapter adapterSParagem = new ParagemListAdapter(this, tmpParagens);
			int bottom = sParagem.getPaddingBottom(), top = sParagem.getPaddingTop(),
					right = sParagem.getPaddingRight(), left = sParagem.getPaddingLeft();
			sParagem.setBackgroundResource(R.drawable.spinner_empty);
			sParagem.setPadding(left, top, right, bottom);

			sParagem.setAdapter(adapterSParagem);
			
			//desativar botao de search de parada
			bSearch1.setEnabled(false);
			b = true;
		} catch (Exception e) {
			Log.e("Start Paragem","Error: " + e.toString());
			b = false;
		}
		return b;

	}
	
	/**
	 * 
	 * Startar Favoritos, colocando o primeiro elemento da Array List como dummy
	 * 
	 * @param objecto -> Especificar para configurar o dummy no Spinner do dialog
	 */
	private Boolean startFavorito(Spinner objecto){
		// Replaces objFavorito with a single placeholder whose code is "-1", different from the
		// "0" prompt of popSFavorito, so the favorites listener disables both spinner and button
		// while it is selected. The given spinner is used and disabled; a null argument falls back
		// to sFavorito without disabling it.
		Boolean b;
		
		//anular as variaveis
		stringFavorito = null;
		objFavorito = new ArrayList<Obj_Favorito>();
		try {
			Obj_Favorito tmpFav = new Obj_Favorito();
			tmpFav.setId(0);
			tmpFav.setCode("-1");
			tmpFav.setDescr(getString(R.string.nextbus_dummy));
			objFavorito.add(tmpFav);
			
			FavoritoListAdapter adapterSFavorito = new FavoritoListAdapter(this,	objFavorito);
			Spinner spinner = sFavorito;
			if (!(objecto == null))	spinner = objecto;
				// The adapter goes onto whichever spinner was chosen above.
				spinner.setAdapter(adapterSFavorito);
				int bottom = spinner.getPaddingBottom(), top = spinner.getPaddingTop(),
					right = spinner.getPaddingRight(), left = spinner.getPaddingLeft();
				spinner.setBackgroundResource(R.drawable.spinner_empty);
				spinner.setPadding(left, top, right, bottom);
				// Every call shown passes a non-null spinner, sFavorito included, so the target
				// always starts disabled.
				if (!(objecto == null)) objecto.setEnabled(false);	
			b = true;
		} catch (Exception e) {
			Log.e("Start Fav","Error: " + e.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * Anula o codigo de paragem inserido manualmente
	 */
	private Boolean startCodParagem(){
		// Clears the typed stop code; always returns true, because the assignment cannot throw.
		Boolean b;

		try {
			stringCodParagem = null;
			b=true;
		} catch (Exception e) {
			Log.e("Start CodParagem", "Error: " + e.toString());
			b=false;
		}
		return b;
	}
	
	/**
	 * 
	 * Iniciar todos os spinners com o dummy
	 */
	private Boolean startAll(){
		// Runs the resets in a fixed order and stops at the first failure, so later spinners keep
		// their earlier state.
		if (!startBus()){
			return false;
		} else if (!startSentido()){
			return false;
		} else if (!startParagem()){
			return false;
		} else if (!startFavorito(sFavorito)){
			return false;
		} else if (!startCodParagem()){
			return false;
		}
		// Reached only after all five resets return true.
		return true;
	}
	
	/**
	 * Limpar os campos indicados
	 * @param clean - especificar o que se quer limpar
	 */
	private void clean(String clean){
		// Resets part of the form according to the tag; a tag not listed does nothing.
		switch (clean) {
			// Puts every spinner back to the initial state: lines reloaded from the database,
			// directions and stops back to placeholders and disabled, search button off.
			case "all":
				//BUS
				startBus();
				// popSBus runs after startBus so the real line list replaces the placeholder.
				popSBus();
				//SENTIDO
				startSentido();
				sSentido.setEnabled(false);
				//PARAGENS
				startParagem();
				sParagem.setEnabled(false);
				bSearch1.setEnabled(false);
				//anular as variaveis
				stringBus = null;
				break;
			// Disables sBus and shows the placeholder without loading lines again.
			case "bus":
				//BUS
				sBus.setEnabled(false);
			    startBus();
			    break;
			case "sentido":
				//SENTIDO
				sSentido.setEnabled(false);
				// Disabled before the reset so the placeholder cannot be opened.
				startSentido();
				break;
			case "paragem":
				//PARAGENS
				sParagem.setEnabled(false);
				bSearch1.setEnabled(false);
				// Disabled controls use the text colour #999999, and enabled ones #333333, in
				// every place below.
				bSearch1.setTextColor(Color.parseColor("#999999"));
				startParagem();
				break;
			// Turns off only the stop search button, leaving the spinners as they are.
			case "bSearch1":
				//BUTTON
				bSearch1.setEnabled(false);
				bSearch1.setTextColor(Color.parseColor("#999999"));
				break;
			case "bFav":
				sFavorito.setEnabled(false);
				bFav.setEnabled(false);
				bFav.setTextColor(Color.parseColor("#999999"));
				// Also rebuilds objFavorito with the "-1" placeholder, so callers reload with
				// popSFavorito afterwards.
				startFavorito(sFavorito);
				break;
		}
	}

	//**************************************************************************************
	//*																					   *
	//*                   METODOS PARA POPULAR OS SPINNERS E GERIR SAIDAS                    *
	//*                    																   *
	//**************************************************************************************
	
	/**
	 * Metodo que popula o spinner de linhas(BUS)
	 * 
	 * @return
	 */
	private Boolean popSBus(){
		// Loads every line with getLinhas and puts a prompt with id 0 at index 0. A null result
		// returns true and leaves the placeholder adapter, so onStart treats an empty database as
		// success. Any exception returns false.
		Boolean b;
		
		try {
			SqlAdapter db = new SqlAdapter(this);
			objBus = db.getLinhas();
			db.close();
			if (objBus == null) return true;
			
			Obj_Linha bus = new Obj_Linha();
			bus.setId(0);
			bus.setCode("0");
			bus.setPubCode("0");
			bus.setDescricao(getString(R.string.nextbus_sBus));

			// Inserted at index 0, so the prompt is the first row and real lines start at position
			// 1.
			objBus.add(0,bus);
			
			BusListAdapter adapterSBus = new BusListAdapter(this, objBus);
			sBus.setAdapter(adapterSBus);
			int bottom = sBus.getPaddingBottom(), top = sBus.getPaddingTop(),
				right = sBus.getPaddingRight(), left = sBus.getPaddingLeft();
			sBus.setBackgroundResource(R.drawable.spinners);
			sBus.setPadding(left, top, right, bottom);
			// The spinner becomes clickable only once it holds real data.
			sBus.setClickable(true);
			// An item with id 0 clears direction, stop and search button; a real line saves its
			// code, loads and enables directions, and clears any earlier stop choice.
			sBus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				Obj_Linha busData = (Obj_Linha) sBus.getItemAtPosition(pos);
				if (!(busData == null)) {
					if (busData.getId() == 0) {
						clean("sentido");
						clean("paragem");
						clean("bSearch1");
					} else {
						stringBus = busData.getCode();
						// popSentido's return value is ignored here; on a null result the
						// direction spinner keeps its old adapter.
						popSentido(stringBus);
						sSentido.setEnabled(true);
						clean("paragem");
						clean("bSearch1");
					}
				}
			}
			// No action when the selection is cleared.
			public void onNothingSelected(AdapterView<?> parent) {}
			});

			 b = true;
			 
		} catch (Exception e) {
			Log.e("Pop Bus", "Error: " + e.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Metodo que popula o spinner de sentidos
	 * Se nao existir resultados fica vazio
	 * @return
	 */
	private Boolean popSentido(String code){
		// Loads the directions of one line code and puts a prompt with id 0 first. A null result
		// returns true and leaves the current adapter; an exception returns false.
		Boolean b;
		
		try {
			SqlAdapter db = new SqlAdapter(this);
			// A fresh SqlAdapter is opened for each lookup and closed right after it.
			objSentido = db.searchSentidos(code);
			db.close();
			if (objSentido == null){
				return true;
			}

			Obj_Sentido sentido = new Obj_Sentido();
			sentido.setId(0);
			sentido.setCode("0");
			sentido.setDescr_dir(getString(R.string.nextbus_sSentido));
			sentido.setDescr(getString(R.string.nextbus_sSentido));
			sentido.setDir(0);

			objSentido.add(0,sentido);

			SentidoListAdapter adapterSSentido = new SentidoListAdapter(this,objSentido);
			sSentido.setAdapter(adapterSSentido);
			int bottom = sSentido.getPaddingBottom(), top = sSentido.getPaddingTop(),
					right = sSentido.getPaddingRight(), left = sSentido.getPaddingLeft();
			
			// The filled background replaces the empty-state one from startSentido.
			sSentido.setBackgroundResource(R.drawable.spinners);
			sSentido.setPadding(left, top, right, bottom);
			// The prompt clears the stop spinner. A real direction replaces stringBus with that
			// direction's code, saves its direction value and loads the matching stops.
			sSentido.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					Obj_Sentido sentidoData = (Obj_Sentido) sSentido.getItemAtPosition(pos);
					if (!(sentidoData == null)) {
						if (sentidoData.getId() == 0) {
							clean("paragem");
						} else {
							// Overwrites the line code chosen in sBus; popParagem and the
							// "checkParagem" retry use this value.
							stringBus = sentidoData.getCode();
							intSentido = sentidoData.getDir();
							popParagem(stringBus, intSentido);
							// Enabled after loading, even when the lookup returned null and the
							// old adapter remains.
							sParagem.setEnabled(true);
						}
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Clickable only after a real list has been set.
			sSentido.setClickable(true);

			b = true;

		} catch (Exception e) {
			Log.e("Pop Sentidos", "Error: " + e.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * Metodo que popula o spinner de Paragens
	 * Se nao existir resultados fica vazio
	 * @param code
	 * @param dir
	 * @return
	 */
	private Boolean popParagem(String code, int dir){
		// Loads the stops for a line code and direction and puts a prompt with id 0 first. A null
		// result returns true without changing the spinner; an exception returns false.
		Boolean b;

		try {
			SqlAdapter db = new SqlAdapter(this);
			// The line code and direction together select the stops.
			objParagem = db.searchParagens(code,dir);
			db.close();
			if (objParagem == null) return true;
			
			Obj_Paragem paragem = new Obj_Paragem();
			paragem.setId(0);
			paragem.setCodeLine("0");
			paragem.setDirLine(0);
			paragem.setZone("0");
			paragem.setCode("0");
			paragem.setName(getString(R.string.nextbus_sParagem));
			paragem.setAddress("0");
			paragem.setSequence(0);
			
			// Real stops start at position 1 after the prompt.
			objParagem.add(0,paragem);

			ParagemListAdapter adapterSParagem = new ParagemListAdapter(this, objParagem);
			sParagem.setAdapter(adapterSParagem);
			
			int bottom = sParagem.getPaddingBottom(), top = sParagem.getPaddingTop(),
					right = sParagem.getPaddingRight(), left = sParagem.getPaddingLeft();
			sParagem.setBackgroundResource(R.drawable.spinners);
			sParagem.setPadding(left, top, right, bottom);
			sParagem.setClickable(true);
			// The prompt turns the search button off. A real stop saves its code in stringParagem
			// and turns the button on, so clickBSearch1 always searches the stop last picked.
			sParagem.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					Obj_Paragem paragemData = (Obj_Paragem) sParagem.getItemAtPosition(pos);
					if (!(paragemData == null)) {
						if (paragemData.getId() == 0) {
							clean("bSearch1");
							bSearch1.setTextColor(Color.parseColor("#999999"));
						} else {
							// Only the stop code is kept; clickBSearch1 needs nothing else.
							stringParagem = paragemData.getCode();
							bSearch1.setEnabled(true);
							bSearch1.setTextColor(Color.parseColor("#333333"));
						}
					}
				}
			
				// No action when the selection is cleared.
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			b = true;
			
		} catch (Exception e) {
			Log.e("Pop Paragens", "Error: " + e.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * Favoritos Recebidos a partir da BD
	 * @param objecto
	 * @param bObjecto
	 * @return
	 */
	private Boolean popSFavorito(Spinner objecto, Button bObjecto){
		// Loads favorites with getFav and puts a prompt with code "0" first. The spinner and
		// button given are used only when both are non-null; otherwise the main sFavorito and bFav
		// are used. A null result returns true and leaves things unchanged.
		Boolean b;

		try {
			SqlAdapter db = new SqlAdapter(this);
			objFavorito = db.getFav();
			db.close();
			if (objFavorito == null) return true;
			
			Obj_Favorito favorito = new Obj_Favorito();
			favorito.setId(0);
			favorito.setCode("0");
			favorito.setDescr(getString(R.string.nextbus_bFavorito));
			// Real favorites start at position 1 after the prompt.
			objFavorito.add(0,favorito);
			
			FavoritoListAdapter adapterSFavorito = new FavoritoListAdapter(this,objFavorito);
			Spinner spinner = sFavorito;
			Button bSpinner = bFav;
			// Passing just one of the two arguments still targets the main spinner and button.
			if (!(objecto == null) && !(bObjecto == null)) {
				spinner = objecto;
				bSpinner = bObjecto;
			}
		
			// The new adapter replaces the "-1" placeholder list set by startFavorito.
			spinner.setAdapter(adapterSFavorito);
			int bottom = spinner.getPaddingBottom(), top = spinner.getPaddingTop(),
				right = spinner.getPaddingRight(), left = spinner.getPaddingLeft();
			spinner.setBackgroundResource(R.drawable.spinners);
			spinner.setPadding(left, top, right, bottom);
			
			// Clickable again, which undoes the setClickable(false) used before some reloads.
			spinner.setClickable(true);
				final Spinner spinner1 = spinner; 
				final Button button = bSpinner;
				// The selected code drives the button: "0" (prompt) keeps the spinner enabled and
				// the button disabled, "-1" (the startFavorito dummy) disables both, and any real
				// code enables both. stringFavorito is shared by the main and dialog spinners, so
				// the last selection in either one wins; clickBFav reads the main spinner again.
				spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
				public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
					// The item is read from the spinner the listener belongs to, not from
					// sFavorito, so the dialog spinner reports its own choice.
					Obj_Favorito paragemFavData = (Obj_Favorito) spinner1.getItemAtPosition(pos);
					if (!(paragemFavData == null)) {
						stringFavorito = paragemFavData.getCode();
					if ("0".equals(stringFavorito)) {
					spinner1.setEnabled(true);
					button.setEnabled(false);
					button.setTextColor(Color.parseColor("#999999"));
					} else if ("-1".equals(stringFavorito)) {
					spinner1.setEnabled(false);
					button.setEnabled(false);
					button.setTextColor(Color.parseColor("#999999")); 
					} else {
					spinner1.setEnabled(true);
					button.setEnabled(true);
					button.setTextColor(Color.parseColor("#333333"));
					}
				}
			}
			// No action when the selection is cleared.
			public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			b = true;
		} catch (Exception e) {
			Log.e("Error PopFav:", e.toString());
			b = false;
		}
		return b;
	}

	
	//**************************************************************************************************
	//* 																								   *
	//*                                  	 GESTAO DOS BUTTONS   					  		           *
	//* 			  																					   *
	//* 																								   *
	//**************************************************************************************************

	//buttons onClick
	private OnClickListener BSearch1 = new OnClickListener(){
		// Delegates to clickBSearch1 so internetFail can rerun the same logic without a view.
		public void onClick(View v) {
			clickBSearch1();
		}
	};
	private OnClickListener BFav = new OnClickListener(){
		// Delegates to clickBFav, which the "bFav" retry also calls.
		public void onClick(View v) {
			clickBFav();
		}
	};
	private OnClickListener BSearch3 = new OnClickListener(){
		// Delegates to clickBSearch3, which the "bSearch3" retry also calls.
		public void onClick(View v) {
			clickBSearch3();
		}
	};

	/**
	 * Executa a procura de proximos buses baseados no codigo da paragem existente no spinner
	 */
	private void clickBSearch1(){
		// Only a non-empty stop code is searched. When offline, internetFail("bSearch1") later
		// reruns this method; searchNextBus checks connectivity again before starting.
		if (!(stringParagem == null || "".equals(stringParagem))) {
			//Check internet connection
			Functions checkOnline = new Functions(getApplicationContext());
			if (!checkOnline.connectionWebSystem()) {
				internetFail("bSearch1");
			} else {
				searchNextBus(stringParagem);
			}
		} else {
			// Passes false because no loading dialog is open at this point.
			closeLoading(getString(R.string.nextbus_bSearch1Fail),false);
		}
	}
	/**
	 * Executa a procura de proximos buses baseados no codigo da paragem existende nos favoritos
	 */
	private void clickBFav(){
		// Reads the code from the main spinner's selected item, not from stringFavorito, because
		// the dialog spinner can overwrite that field.
		stringFavorito = ((Obj_Favorito) sFavorito.getSelectedItem()).getCode();
		if (!(stringFavorito == null)) {
			//Check internet connection
			Functions checkOnline = new Functions(getApplicationContext());
			if (!checkOnline.connectionWebSystem()) {
				// The retry reads the current selection again rather than keeping this code.
				internetFail("bFav");
			} else {
				// The saved favorite code is sent to the server as it is.
				searchNextBus(stringFavorito);
			}
		} else {
			closeLoading(getString(R.string.nextbus_favoritoFail),false);
		}
	}
	/**
	 * Executa a procura de proximos buses baseados no codigo inserido manualmente
	 */
	private void clickBSearch3(){
		//Limpar qualquer valor presente
		stringCodParagem = null;
		//Recebe o valor inserido
		EditText etCodParagem = (EditText) findViewById(R.id.nextbus_etCodParagem);
		// The text is normalized by trimming, removing every space and uppercasing in the US
		// locale; for example " ab 12 " becomes "AB12". Null stays null if reading fails.
		String codParagem = null;
		try{
			if (null != etCodParagem.getText())
				codParagem = etCodParagem.getText().toString().trim().replace(" ","").toUpperCase(Locale.US);
		} catch (Exception e){
			Log.e("Get Cod Paragem: " , e.toString());
		}
		//Verifica se a string é compativel
		if (!(null == codParagem)) {
			// The code must be longer than two characters: "AB" is rejected, "ABC" is accepted.
			if (2 < codParagem.length()) {
				stringCodParagem = codParagem;
				//Codigo especial que mostra apenas uma mensagem
				if (stringCodParagem.equals("TITA")){
					// One reserved code shows a toast and starts no search.
					Toast.makeText(getApplicationContext(),"Sim foi feito para ela!!! Amo-te", Toast.LENGTH_SHORT).show();	
				//Se o valor inserido nao for um parametro
				}else {
					//Check internet
					Functions checkOnline = new Functions(getApplicationContext());
					// Offline goes to internetFail("bSearch3"), whose retry reads the field again.
					if (!checkOnline.connectionWebSystem()) {
						internetFail("bSearch3");
					} else {
					searchNextBus(stringCodParagem);
					}
				}
			} else {
				// Too short: an invalid-code toast, no search.
				closeLoading(getString(R.string.nextbus_smsBusInvalid),false);
			}
		} else {
			// Reading the field failed, so the same invalid-code toast appears.
			closeLoading(getString(R.string.nextbus_smsBusInvalid),false);
		}
	}

	/**
	 * Imprime um dialog
	 * Onde podera favoritar ou desfavoritar um determinado codigo de paragem
	 */
	private void favicon(final String cod, final ImageView icon) {
		
		// Shows the loading dialog with the favorite-change message while the database is checked;
		// it is dismissed at the end of this method, after the confirm or name dialog has been
		// opened.
		loadingDialog.setMessage(getString(R.string.nextbus_favoritoChange));
		loadingDialog.show();

		final SqlAdapter db = new SqlAdapter(this);
		// A count of 1 means the code is saved and opens delete confirmation, 0 opens the name
		// dialog, and any other count is only logged.
		int favsCount = db.searchFav(cod);
		
		if (1==favsCount) {
			//Acaba de apagar na BD
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Nextbus.this);
			alertDialogBuilder
			.setMessage(R.string.nextbus_favoritoDel)
			.setCancelable(false)
			.setPositiveButton(R.string.nextbus_yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					try {
					// Deleting sets the icon to fav2, the unsaved state, and reloads the main
					// favorites spinner; on failure the icon goes back to fav1.
					db.delFavorito(cod);
					Drawable fav2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav2);
					icon.setImageDrawable(fav2);
					clean("bFav");
					//repor Spinner e verificar estado do botao para apagar
					popSFavorito(null,null);
					
					Toast.makeText(Nextbus.this, R.string.nextbus_favSetupDelSuc,Toast.LENGTH_LONG).show();
					} catch (Exception e) {
					Log.e("favicon = 1: ",e.toString());
					Drawable fav1 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav1);
					icon.setImageDrawable(fav1);
					Toast.makeText(Nextbus.this,R.string.nextbus_favSetupDelFail,Toast.LENGTH_LONG).show();
					}
				}
				})
			 .setNegativeButton(R.string.nextbus_no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Cancelling keeps the favorite and its icon.
					dialog.cancel();
				}
			});
			// Built first and then shown, which gives the same dialog as Builder.show().
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}else if (0==favsCount){
		    //Vai colocar codigo na BD
			final Dialog favAddDialog = new Dialog(Nextbus.this);
			favAddDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			favAddDialog.setCancelable(false);
			favAddDialog.setContentView(R.layout.nextbus_favdialog);
			favAddDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			//Layoyt
			TextView nextbus_favdialogTitleFull = (TextView) favAddDialog.findViewById(R.id.nextbus_favdialogTitleFull);
			// Hides the full title that the management add dialog uses.
			nextbus_favdialogTitleFull.setVisibility(View.GONE);

			final EditText favAddDialogTxt = (EditText) favAddDialog.findViewById(R.id.nextbus_favdialogTxt);
			final EditText favAddDialogTxtCode = (EditText) favAddDialog.findViewById(R.id.nextbus_favdialogTxtCode);
			// The code field is hidden because the code comes from the result dialog.
			favAddDialogTxtCode.setVisibility(View.GONE);

			//Cancel
			Button favAddDialogCancel = (Button) favAddDialog.findViewById(R.id.nextbus_favdialogCancel);
			favAddDialogCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					// Cancel closes the name dialog with nothing saved.
					favAddDialog.dismiss();
					}
			});
		    //Add
			Button favAddDialogAdd = (Button) favAddDialog.findViewById(R.id.nextbus_favdialogAdd);
		      favAddDialogAdd.setOnClickListener(new OnClickListener() {
			         public void onClick(View v) {
					// Only a non-empty name is saved, and unlike the management add path it is not
					// trimmed.
					if (!"".equals(favAddDialogTxt.getText().toString())) {
				    //Colocar na BD
					try {
						Obj_Favorito favorito = new Obj_Favorito();
						favorito.setCode(cod);
						favorito.setDescr(favAddDialogTxt.getText().toString());
						// A false insert result becomes an exception so the catch restores the
						// icon to fav2 and shows the failure toast.
						if (!db.setFavorito(favorito)) throw new SQLException("setFavorito");
						Drawable fav1 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav1);
						// fav1 marks a saved code; resultNextBus uses the same mapping.
						icon.setImageDrawable(fav1);
						clean("bFav");
						// Reloads the main favorites spinner so the new code can be picked there.
						popSFavorito(null,null);
						//dialog de sucesso
						Toast.makeText(Nextbus.this,R.string.nextbus_favdialogAddSuc,Toast.LENGTH_LONG).show();
				        } catch (Exception e) {
						Log.e("favicon = 0: ", e.toString());
						Drawable fav2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav2);
						icon.setImageDrawable(fav2);
						Toast.makeText(Nextbus.this,R.string.nextbus_favdialogAddFail3,Toast.LENGTH_LONG).show();
					}
					
					// The dialog closes after the attempt whether it worked or not.
					favAddDialog.dismiss();
				} else {
					//Nao faz nada por nao introduzir valor.
					Toast.makeText(Nextbus.this, R.string.nextbus_favdialogAddFail,Toast.LENGTH_SHORT).show();
				}
			 }
		  });
		  favAddDialog.show();
		
		}else {
		    // A count other than 0 or 1 opens no dialog.
		    Log.e("favicon: ", "error");
		}
		db.close();
		// Runs right after the dialogs are shown, not after the user answers them.
		loadingDialog.dismiss();
   }

	/**
	 * Executa a pesquisa com ParseNextBus, cujo resultado sera mostrado num Dialog
	 * @param code
	 */
	private void searchNextBus(final String code){
		
		// Shows the loading dialog and saves the code for retries. ParseNextBus.onPostExecute
		// later closes the dialog, either through closeLoading or at the end of resultNextBus.
		loadingDialog.setMessage(getString(R.string.nextbus_loading));
		loadingDialog.show();
		// Saved before the connectivity check so the "searchNextBus" retry has a code even when
		// this attempt fails.
		stringNextBusCod = code;
		//check if is online
		Functions checkOnline = new Functions(getApplicationContext());
		// Checked again here because the click handlers may have checked some time earlier.
		if (checkOnline.connectionWebSystem()){
			//iniciar a tarefa ParseNextBus
			try{
			    // A new task is made for each search because an AsyncTask can run only once.
			    new ParseNextBus().execute(code);
			
		   } catch (Exception e){
		    Log.e("Search Paragem", e.toString());
		    // Only an error while starting the task lands here; errors during the fetch come back
		    // as a null result.
		    closeLoading(getString(R.string.nextbus_bSearch1ServerFail),true); 
		   }
		}else{
	       // Closes the loading dialog silently, so only the connectivity dialog is shown.
	       closeLoading("",true);
	       internetFail("searchNextBus");
	    }
	}

	/**
	 * Tratamento da informacao obtida por ParseNextBus
	 * @param warning -> se true, quer dizer que temos uma mensagem de erro obtida do parser
	 * Esta mensagem de erro está guardada na string nextBusWarning
	 * @param codParagem -> Codigo solicitado
	 */
	private void resultNextBus(Boolean warning, final String codParagem) {		
		// Warning path: a dialog shows the code and a warning instead of the arrival table. Known
		// server texts are mapped to local strings: the no-buses text to the over-60-minutes
		// string, and either wrong-code text to the wrong-code string, which also hides the update
		// button. Any other text is shown as it is.
		if (warning) {
			String msgSembus = "Nao ha autocarros previstos para a paragem indicada nos proximos 60 minutos.";
			String msgCoderrado = "Por favor, utilize o codigo SMSBUS indicado na placa da paragem..";
			String msgSemcod = "Por favor, utilize um dos seguintes modelos:.";
			// Set only for the wrong-code texts, because repeating the same search cannot succeed
			// then.
			Boolean codError = false;

			final Dialog nextbus_dialog = new Dialog(Nextbus.this);
			nextbus_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancellable; only the close or update buttons dismiss it.
			nextbus_dialog.setCancelable(false);
			nextbus_dialog.setContentView(R.layout.nextbus_dialog);
			nextbus_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			//Codigo da paragem
			TextView ebCodParagem = (TextView) nextbus_dialog.findViewById(R.id.nextbusDialog_ebCodParagem);
			// The code is shown as received, without uppercasing, unlike the success path.
			ebCodParagem.setText(codParagem);

			//Definir o Warning
			TextView txtWarning = (TextView) nextbus_dialog.findViewById(R.id.nextbusDialog_txtWarning);
			txtWarning.setVisibility(View.VISIBLE);
			//mensagem de warning interpretada
			if (nextBusWarning.equals(msgSembus)) txtWarning.setText(getString(R.string.nextbusDialog_TempoEsperaMaior60m));
			//mensagens de codigo errado diferentes mas o mesmo resultado
			else if (nextBusWarning.equals(msgCoderrado) || nextBusWarning.equals(msgSemcod)) {
				codError = true;
				txtWarning.setText(getString(R.string.nextbusDialog_CodErrado));
			//Mensagem original 
			} else txtWarning.setText(nextBusWarning);

			//Esconder a tabela
			TableLayout table = (TableLayout) nextbus_dialog.findViewById(R.id.nextbusDialog_table);
			// The table is hidden because there are no rows to show.
			table.setVisibility(View.GONE);

			//Defining favicon
			final ImageView nextbusDialog_bFav = (ImageView) nextbus_dialog.findViewById(R.id.imageFav);
			final SqlAdapter db = new SqlAdapter(this);
			// A count of exactly 1 shows the saved icon fav1; any other count shows fav2.
			int favsCount = db.searchFav(codParagem);
			db.close();

			if (1 == favsCount) {
				Drawable fav1 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav1);
				nextbusDialog_bFav.setImageDrawable(fav1);
			} else {
				Drawable fav2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav2);
				nextbusDialog_bFav.setImageDrawable(fav2);
			}

			// Tapping the icon runs favicon, which changes the icon itself after adding or
			// deleting.
			nextbusDialog_bFav.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					favicon(codParagem, nextbusDialog_bFav);
				}
			});

			//Button close do dialog
			Button nextbusDialog_bClose = (Button) nextbus_dialog.findViewById(R.id.nextbusDialog_bClose);
			nextbusDialog_bClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Closing does not reset the favorites state.
					nextbus_dialog.dismiss();
				}
			});
			//Button update ao mesmo tempo encerra o dialog actual
			Button nextbusDialog_bUpdate = (Button) nextbus_dialog.findViewById(R.id.nextbusDialog_bUpdate);
			// For a wrong code the update button is hidden and disabled.
			if (codError) {
				nextbusDialog_bUpdate.setEnabled(false);
				nextbusDialog_bUpdate.setVisibility(View.GONE);
			} else {
				nextbusDialog_bUpdate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed before searchNextBus so the next result opens a
						// new one instead of stacking on this one.
						nextbus_dialog.dismiss();//close this dialog
						searchNextBus(codParagem);//repetir a pesquisa
					}
				});
			}
			//Layout main
			nextbus_dialog.show();

		} else {
			//mostrar os proximos buses
			if (objNextBus != null && objNextBus.size()>0) {
				// Success path: one table row per Obj_NextBus, then the same favorite icon, close
				// and update wiring as the warning dialog.
				final Dialog nextbus_dialog = new Dialog(Nextbus.this);
				nextbus_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				nextbus_dialog.setCancelable(false);
				nextbus_dialog.setContentView(R.layout.nextbus_dialog);
				nextbus_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				//Codigo da paragem
				TextView ebCodParagem = (TextView) nextbus_dialog.findViewById(R.id.nextbusDialog_ebCodParagem);
				// The code is uppercased in the US locale for display only; favicon and the repeat
				// search use it as received.
				ebCodParagem.setText(codParagem.toUpperCase(Locale.US));
				//tabela
				TableLayout ll = (TableLayout) nextbus_dialog.findViewById(R.id.nextbusDialog_table);
				// Each arrival becomes a row with three centred cells: line, cleaned destination
				// and arrival time.
				for (int i = 0; i < objNextBus.size(); i++) {
					TableRow row = new TableRow(this);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(lp);
					row.setGravity(Gravity.CENTER);
					// inner for loop
					TextView txtlinha = new TextView(this);
					TextView txtdestino = new TextView(this);
					TextView txtproximo = new TextView(this);
					txtlinha.setText(objNextBus.get(i).getLinha());
					// A maximum width of one em on each cell keeps the three columns the same
					// narrow width inside the table.
					txtlinha.setMaxEms(1);
					txtlinha.setGravity(Gravity.CENTER);
					// The destination goes through Functions.limparDescricao before it is shown.
					txtdestino.setText(Functions.limparDescricao(objNextBus.get(i).getDesc()));
					txtdestino.setMaxEms(1);
					txtdestino.setGravity(Gravity.CENTER);
					// A wait of "0" shows the arriving string; otherwise the predicted time and
					// wait are joined, so "14:05" and "7" become "14:05 - 7min".
					if (objNextBus.get(i).getTempoEspera().equals("0")){
						txtproximo.setText(getString(R.string.nextbusDialog_Apassar));
					} else {
						txtproximo.setText(objNextBus.get(i).getHoraPrev() + " - " + objNextBus.get(i).getTempoEspera() + "min");
					}
					txtproximo.setMaxEms(1);
					txtproximo.setGravity(Gravity.CENTER);
					row.addView(txtlinha);
					row.addView(txtdestino);
					row.addView(txtproximo);

					// Rows go in from index 2, after the first two children already in the table
					// layout; three arrivals go to indexes 2, 3 and 4 in list order.
					ll.addView(row, i + 2);
				}

				//Defining favicon
				final ImageView nextbusDialog_bFav = (ImageView) nextbus_dialog.findViewById(R.id.imageFav);
				final SqlAdapter db = new SqlAdapter(this);
				// The favorite lookup is the same as in the warning branch, so the icon matches
				// the database.
				int favsCount = db.searchFav(codParagem);
				db.close();

				if (1 == favsCount) {
					Drawable fav1 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav1);
					nextbusDialog_bFav.setImageDrawable(fav1);
				} else {
					Drawable fav2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fav2);
					nextbusDialog_bFav.setImageDrawable(fav2);
				}

				nextbusDialog_bFav.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						favicon(codParagem, nextbusDialog_bFav);
					}
				});

				//Button close do dialog
				Button nextbusDialog_bClose = (Button) nextbus_dialog.findViewById(R.id.nextbusDialog_bClose);
				nextbusDialog_bClose.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						nextbus_dialog.dismiss();
					}
				});
				//Button update ao mesmo tempo encerra o dialog actual
				Button nextbusDialog_bUpdate = (Button) nextbus_dialog.findViewById(R.id.nextbusDialog_bUpdate);
				// Update is always offered here, because the code was accepted by the server.
				nextbusDialog_bUpdate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						nextbus_dialog.dismiss();//close this dialog
						searchNextBus(codParagem);//repetir a pesquisa
					}
				});
				//Layout main
				nextbus_dialog.show();

			} else {
				// onPostExecute calls this only for a non-empty list, so this toast covers other
				// callers.
				Toast.makeText(this, R.string.nextbusDialog_Fail,Toast.LENGTH_SHORT).show();
			}
		}
		
		// The loading dialog closes in every branch, after the result dialog or toast is shown.
		loadingDialog.dismiss();
	}

	/*
	 * Motor de pesquisa
	 */
	private class ParseNextBus extends AsyncTask<String, String, TagNode>{
		
		/**
		 * Each task has its own Parser, used both to fetch in the background and to read the
		 * result on the UI thread.
		 */
		Parser parser = new Parser();
		/**
		 * Filled in doInBackground and read in onPostExecute, so the result is shown under the
		 * code that was requested.
		 */
		String code;
		
		@Override
		protected void onPreExecute() {
			// No extra work before the fetch; searchNextBus has already shown the loading dialog.
			super.onPreExecute();
		}
		
		@Override
		protected TagNode doInBackground(String... args) {
			// The first argument is the stop code passed by searchNextBus.
			code = args[0];
			// Stays null if the fetch throws; onPostExecute treats null as a server failure.
			TagNode htmlData = null;
			// The code is added as the codigo query parameter of a fixed endpoint, and the HTML
			// comes back as a TagNode.
			try{
				//gerar URL do Parse
				htmlData  = parser.getNextBusFromUrl("http://www.stcp.pt/pt/itinerarium/soapclient.php?codigo="+code);
			}catch(Exception e){
			    Log.e("JSONParse Background", "Error: " + e.toString());
			}
			
			// Returned to onPostExecute on the UI thread.
			return htmlData;
		}
	
		@Override    
		protected void onPostExecute(TagNode htmlData) {
		
			// The page is read in order: no page is a server failure; a warning tag with readable
			// text goes to the warning dialog; otherwise a page with the smsbus tag and at least
			// one parsed arrival goes to the table dialog. Every other outcome shows the
			// server-failure toast.
			if (htmlData == null) {
			closeLoading(getString(R.string.nextbus_bSearch1ServerFail),true);
			} else {
			  if (parser.nextBusWarningCheck(htmlData)){//warning true = tem um warning de erro/aviso
			    String msgWarning = parser.nextBusWarningGet(htmlData);
			    if (msgWarning != null) {
				  // Stored in the field before resultNextBus, which reads the warning from there.
				  nextBusWarning = msgWarning;
				  resultNextBus(true,code);
			    } else {
				  // A warning tag without readable text is treated as a server failure.
				  closeLoading(getString(R.string.nextbus_bSearch1ServerFail),true);
			    }
			  } else {
			    if (parser.nextBusSMSBusCheck(htmlData)){//a pagina tem a tag "smsbus"
				// Saved in objNextBus, which resultNextBus reads to build the rows.
				objNextBus = parser.nextBusSMSBusGet(htmlData);
				if ((objNextBus != null) && (objNextBus.size()>0)){
				    // Cleared so the success path never sees an old warning.
				    nextBusWarning = null;
				    resultNextBus(false,code);
				} else {
			            closeLoading(getString(R.string.nextbus_bSearch1ServerFail),true);
				}
			    } else {
				// No warning and no smsbus tag means the page had no usable content.
				closeLoading(getString(R.string.nextbus_bSearch1ServerFail),true);
			    }
			}
		  }
		}
    }

	
};
