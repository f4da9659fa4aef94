package pt.lorrerel.nextbus_porto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.lorrerel.nextbus_porto.adapt.SqlAdapter;
import pt.lorrerel.nextbus_porto.objs.Obj_Linha;
import pt.lorrerel.nextbus_porto.objs.Obj_Paragem;
import pt.lorrerel.nextbus_porto.objs.Obj_Sentido;
import pt.lorrerel.nextbus_porto.objs.Obj_Version;

/**
 *	Classe - Main
 */

public class Main extends Activity {	
	TextView 		main_txtTop, main_txtErroMsg;
	String  		main_erroTitle = null, main_erroMsg = null, main_erroMsg2 = null;
	Boolean 		main_start = false;
	ArrayList<Obj_Linha>				linhasObj;
	ArrayList<Obj_Paragem>				paragensObj;
	ArrayList<Obj_Sentido>				sentidosObj;
	Obj_Version 						versionsObj;
	Obj_Version							versionSQLObj;
	private ProgressDialog  			loadingDialog;			// Dialog de loading da app.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.main_start));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        
        main_txtTop 		= (TextView) findViewById(R.id.main_txtTop);
        main_txtErroMsg 	= (TextView) findViewById(R.id.main_txtErroMsg);
        
        ImageView main_iLogo 	= (ImageView) findViewById(R.id.main_iLogo);
        
        /*
         * Listener de click na imagem do logo do Nextbus:
         * Inicia a main novamente.
        */
        main_iLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.setMessage(getString(R.string.main_start));
				loadingDialog.show();
				main_start = false;
				mainstart();
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	main_txtTop.setText(R.string.main_DataUpdate);

    	/* 
    	 * Caso resultado == 100 : pergunta se fecha a App,
    	 * 99 : poe mensagem de erro, 98 : fecha a App.
    	 */  		
		if (resultCode == 100){
			closeApp();
		}else if(resultCode == 99){
			main_txtErroMsg.setText(R.string.nextbus_busFail);
		}else if(resultCode == 98){
			finish();
			System.exit(0);
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        if(!main_start){
        	mainstart();	
        }
    }

	/**
	 * Verifica se tem conexão à internet,
	 * e tenta verificar se existe atualizaçoes a serem feitas.
	*/  
    private void mainstart(){
    	main_start = true;
    	
    	loadingDialog.setMessage(getString(R.string.main_InternetCheck));
    	
		//Criar instancia do Checker Online
		Functions checkOnline = new Functions(getApplicationContext());
		
		//Ve se tem ligação a internet
		if(!checkOnline.connectionWebSystem()){
			
			//Sem ligação, mensagem de erro.
			main_erroTitle = getString(R.string.main_tryagain);
			main_erroMsg = getString(R.string.main_InternetFail);
			main_erroMsg2 = null;
		
			main_closeLoading(true);
		}else{
			loadingDialog.setMessage(getString(R.string.main_DataVersionCheck));

			/*
			 * Com ligação a internet, tenta ver se existe atualizações a serem feitas.
			 */
			try {				
				new ParseVersionsJson().execute();
			} catch(Exception e) {
			    //Erro - mostra mensagem
				main_erroTitle = getString(R.string.main_tryagain);
				main_erroMsg = getString(R.string.main_DataVersionCheck);
				main_erroMsg2 = null;
				main_closeLoading(true);
			}
		}    	
    }
    
	
	/**
	 * Função que vai comparar a versão atual da BD
	 * com a versão que está no servidor.
	 * 
	 * Se a do servidor for mais recente, descarrega os dados para a BD
	 * Senão, roda o Nextbus.
	*/  
    private void compareVersions(){
    	
		loadingDialog.setMessage(getString(R.string.main_CompareVersionsCheck));
    			
		if(versionsObj == null){
			//Erro - mostra mensagem
			main_erroTitle = getString(R.string.main_tryagain);
			main_erroMsg = getString(R.string.main_CompareFail);
			main_erroMsg2 = null;
			main_closeLoading(true);
		}else if(versionSQLObj == null){
			//Erro - mostra mensagem
			main_erroTitle = getString(R.string.main_tryagain);
			main_erroMsg = getString(R.string.main_CompareFail);
			main_erroMsg2 = null;
			main_closeLoading(true);
		}else if(versionsObj.getService() != 0){
        	//Servidor em modo de serviço - mostra mensagem
			main_erroTitle = getString(R.string.main_tryagain);
			main_erroMsg = getString(R.string.main_ServiceMode);
			main_erroMsg2 = null;
			main_closeLoading(true);
		}else{
			Long appVersion = null, serverVersion = null;
			
			try{
				appVersion = versionSQLObj.getVersion();
			}catch(NumberFormatException ex){
				appVersion = Long.valueOf("0");
				Log.e("Error Parsing to Int: ",ex.getMessage());
			}
			
			try{
				serverVersion = versionsObj.getVersion();
			}catch(NumberFormatException ex){
				serverVersion = Long.valueOf("0");
				Log.e("Error Parsing to Int: ",ex.getMessage());
			}
				
			/*
	         * Verifica a versão da BD atual
	         * com a que está no servidor.  
	        */
	        if (appVersion >= serverVersion){
	        	runNextBus();
	        }else{
	        	loadingDialog.setMessage(getString(R.string.main_UpdateStart));
	        	
	        	/* 
	        	 * Descarrega os dados para a BD 
	        	 */
	        	try {				
					new ParseBdJson().execute();
				} catch(Exception e) {
				    //Erro - mostra mensagem
					main_erroTitle = getString(R.string.main_tryagain);
					main_erroMsg = getString(R.string.main_UpdateFail);
					main_erroMsg2 = null;
					main_closeLoading(true);
				}
	        }
		}
    }
    
    private void runNextBus(){
    	loadingDialog.setMessage(getString(R.string.main_DataDone));
		main_erroTitle = getString(R.string.main_Wait);
		main_erroMsg = null;
		main_erroMsg2 = null;
		main_closeLoading(true);
		
		Intent iNextbus = new Intent(this, Nextbus.class);
		startActivityForResult(iNextbus, 100);
    }
	
	/**
	 * Função para tratar do interface da app,
	 * a mensagem que aparece em baixo e a mensagem de 
	 * loading.
	 * @param fecharLoading Se fecha o progressDialog ou nao.
	*/  
    private void main_closeLoading(Boolean fecharLoading){
		if (main_erroTitle != null && ! "".equals(main_erroTitle)) {
			main_txtTop.setText(main_erroTitle);
		} else {
			main_txtTop.setText("");
		}

		if (main_erroMsg != null && ! "".equals(main_erroMsg)) {
			main_txtErroMsg.setText(main_erroMsg);
		} else {
			main_txtErroMsg.setText("");
		}

		if (main_erroMsg2 != null && ! "".equals(main_erroMsg2)) {
			Toast toast = Toast.makeText(this, main_erroMsg2, Toast.LENGTH_SHORT);
			toast.show();
		}
		
		if (fecharLoading) {
			loadingDialog.dismiss();
		}
  	}

	/**
	 * Dialogo para fechar a app. :D
	 */  
    private void closeApp(){    	 	
    	 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		                finish();
		    			System.exit(0);
		            	break;

		            case DialogInterface.BUTTON_NEGATIVE:
		            	//No button clicked
		                break;
		            }
		        }
    	    };
			
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.main_Close);
		builder.setPositiveButton(android.R.string.yes, dialogClickListener);
		builder.setNegativeButton(android.R.string.no, dialogClickListener);
		builder.show();
	}
    
    /**
	 * Classe para popular a BD local
	 */  
	private class ParseJsontoSql extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Funçao para popular a BD, limpando o conteudo atual.
		 */  
		@Override
		protected Boolean doInBackground(Void... arg0) {
			//Cria uma instancia da BD
			SqlAdapter db = new SqlAdapter(Main.this);
			
			//Atualiza as tabelas na BD
			return db.updateTables() &&
					//Insere os dados na BD
					db.setLinhas(linhasObj) &&
					db.setSentidos(sentidosObj) &&
					db.setParagens(paragensObj) &&
					db.setVersions(versionsObj);
		}	

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				runNextBus();
			}else{
				main_erroTitle = getString(R.string.main_tryagain);
				main_erroMsg = getString(R.string.main_DataXmlToSqlFail);
				main_erroMsg2 = null;
				main_closeLoading(true);
			}
		}
	}
    
	
	
	
	/**
	 * Classe para fazer o parse dos dados em JSON da BD
	 */  
	private class ParseBdJson extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/**
		 * Funçao para obter o JSON da BD a partir do servidor
		 */  
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			Parser jParser = new Parser();

			// Getting JSON from URL
			try {
				//Nextbus
				json = jParser.getJSONFromUrl("http://api.example/nextbus-porto.php?nextbus=YOUR_API_TOKEN&opc=bd");
			} catch(Exception e) {
				return null;
				}
			
			
			return json;
		}
	
		/**
		 * Funçao para popular os objetos a partir de um JSON
		 * e passar para a BD
		 */  
		@Override
		protected void onPostExecute(JSONObject json) {
			
			if(json == null){
				//Erro - mostra mensagem
				main_erroTitle = getString(R.string.main_tryagain);
				main_erroMsg = getString(R.string.main_UpdateFail);
				main_erroMsg2 = null;
		    	main_closeLoading(true);
			}else{
				JSONArray linhas = null, sentidos = null, paragens = null;
				JSONObject version = null;
				
				//Separar os records do JSON
				try {
					linhas = json.getJSONArray("linhas");
					sentidos = json.getJSONArray("sentidos");
					paragens = json.getJSONArray("paragens");
					version = json.getJSONObject("versions");
				} catch (Exception e) {
					Log.e("ParseBd: ", e.toString());
				}
		
				// VERIFICAR SE LINHAS, SENTIDOS, PARAGENS, VERSIONS EXISTEM
				if (linhas == null || sentidos == null || paragens == null || version == null){
					//Erro - mostra mensagem
					main_erroTitle = getString(R.string.main_tryagain);
					main_erroMsg = getString(R.string.main_UpdateFail);
					main_erroMsg2 = null;
			    	main_closeLoading(true);
				}else{
					//XXXXXXXXXXXXXXXX  JSON PARA BD  XXXXXXXXXXXXXXXX
					Obj_Linha linhaObj;
					
					linhasObj = new ArrayList<Obj_Linha>();
					
					// looping através de cada linha
					for(int i = 0; i < linhas.length(); i++){
						JSONObject e = null;
						
						try {
							e = linhas.getJSONObject(i);
						} catch (Exception ex) {
							Log.e("ParseLinhas: ", ex.toString());
						}

						if(e == null) {continue;} 
						
						// criar nova linha
						try {
							linhaObj = new Obj_Linha();
		
							// adicionar cada nó filho para o objeto chave => valor
							linhaObj.setId 			(e.getInt	("id"));
							linhaObj.setAccessibility(e.getInt	("accessibility"));
							linhaObj.setCode 		(e.getString("code"));
							linhaObj.setPubCode 	(e.getString("pubcode"));
							
							// Limpar só a descriçao (dados do nextbus vem sujos ;)); sem "-" fica a descriçao toda
							if (!e.getString("description").contains("-")) {
								linhaObj.setDescricao(Functions.limparDescricao(e.getString("description")));
							} else {
								linhaObj.setDescricao(Functions.limparDescricao(e.getString("description").replace(
										e.getString("description").split("-")[0], ""
										)).substring(2));
							}
									
							linhasObj.add(linhaObj);
						} catch (Exception ex) {
							Log.e("ParseLinha: ", ex.toString());
						}

				    }
	
					//XXXXXXXXXXXXXXXX  JSON PARA BD (SENTIDOS)  XXXXXXXXXXXXXXXXX
					Obj_Sentido sentidoObj;
					sentidosObj = new ArrayList<Obj_Sentido>();	
					
					// looping através de cada sentido
					for(int i = 0; i < sentidos.length(); i++){
						JSONObject r = null;
						
						try {
							r = sentidos.getJSONObject(i);
						} catch (Exception ex) {
							Log.e("ParseSentidos: ", ex.toString());
						}

						if(r == null) {continue;}
						
						// criar nova sentido
						try {
							sentidoObj = new Obj_Sentido();
		
							// adicionar cada nó filho para o objeto chave => valor
							sentidoObj.setId 		(r.getInt	("id"));
							sentidoObj.setCode 		(r.getString("code"));
							
							// Limpar só a descriçao (dados do nextbus vem sujos ;))
							sentidoObj.setDescr_dir	(Functions.limparDescricao(r.getString("descr_dir")));
							sentidoObj.setDescr 	(Functions.limparDescricao(r.getString("descr").replace(
									r.getString("code"), ""
									).substring(1)));
									
							sentidoObj.setDir 		(r.getInt	("dir"));
							
							sentidosObj.add(sentidoObj);
						} catch (Exception ex) {
							Log.e("ParseSentido: ", ex.toString());
						}
						
				    }
	
					//XXXXXXXXXXXXXXXX  JSON PARA BD  (PARAGENS)  XXXXXXXXXXXXXXXXX

					Obj_Paragem paragemObj;
					paragensObj = new ArrayList<Obj_Paragem>();	
					
					// looping através de cada paragem
					for(int i = 0; i < paragens.length(); i++){
						JSONObject pr = null;
						
						try {
							pr = paragens.getJSONObject(i);
						} catch (Exception ex) {
							Log.e("ParseParagens: ", ex.toString());
						}

						if(pr == null) {continue;}
						
						// criar nova paragem
						try {
							paragemObj = new Obj_Paragem();
		
							// adicionar cada nó filho para o objeto chave => valor
							paragemObj.setId 		(pr.getInt	("id"));
							paragemObj.setCodeLine 	(pr.getString("codeLine"));
							paragemObj.setDirLine 	(pr.getInt	("dirLine"));
							paragemObj.setZone 		(pr.getString("zone"));
							paragemObj.setCode 		(pr.getString("code"));
							
							// Limpar nome e morada (dados do nextbus vem sujos ;))
							paragemObj.setName 		(Functions.limparDescricao(pr.getString("name")));
							paragemObj.setAddress 	(Functions.limparDescricao(pr.getString("address")));
							paragemObj.setSequence 	(pr.getInt	("sequence"));
							
							paragensObj.add(paragemObj);
						} catch (Exception ex) {
							Log.e("ParseParagem: ", ex.toString());
						}
					}

					//XXXXXXXXXXXXXXXX  JSON PARA BD  (VERSIONS)  XXXXXXXXXXXXXXXXX

					versionsObj = new Obj_Version();
					
					// Atualiza as versoes dos dados
					
					try{	
						// adicionar cada nó filho para o objeto chave => valor
						versionsObj.setVersion		(version.getLong("linhasVersion"));
						versionsObj.setService		(version.getInt("service"));
					} catch(Exception ex){
						versionsObj = null;
						Log.e("ParseVersion", ex.toString());
					}
					
					if(linhasObj == null || linhasObj.size() <= 0 ||
						sentidosObj == null || sentidosObj.size() <= 0 ||
						paragensObj == null || paragensObj.size() <= 0 ||
						versionsObj == null){
							//Erro - mostra mensagem
						main_erroTitle = getString(R.string.main_tryagain);
						main_erroMsg = getString(R.string.main_UpdateFail);
						main_erroMsg2 = null;
                    	main_closeLoading(true);
					}else{
						//PROCEDE PARA POR NA BD OS DADOS DO JSON
						
						loadingDialog.setMessage(getString(R.string.main_DataXmlToSql));
						
						/*
			        	 * Descarrega os dados para a BD 
			        	 */
			        	try {				
							new ParseJsontoSql().execute();
						} catch(Exception e) {
						    //Erro - mostra mensagem
							main_erroTitle = getString(R.string.main_tryagain);
							main_erroMsg = getString(R.string.main_DataXmlToSqlFail);
							main_erroMsg2 = null;
							main_closeLoading(true);
						}
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * 	Async task class to get json by making HTTP call
	 * */
	private class ParseVersionsJson extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			

		}

		@Override
		protected JSONObject doInBackground(String... args) {
				JSONObject json = null;
				Parser jParser = new Parser();

				try {
					//Nextbus
					json = jParser.getJSONFromUrl("http://api.example/nextbus-porto.php?nextbus=YOUR_API_TOKEN&opc=versions");
				} catch(Exception e) {
					Log.e("ParserXML", e.toString());
				}
	
				return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			
			JSONObject version = null;
			
			//Separar os records do JSON
			if(json != null){
				try {
					version = json.getJSONObject("versions");
				} catch (Exception e) {
					Log.e("ParserXML", e.toString());
				}
			}

			// VERIFICAR SE VERSIONS EXISTE
			if(version == null){
				//Erro - mostra mensagem
				main_erroTitle = getString(R.string.main_tryagain);
				main_erroMsg = getString(R.string.main_CompareFail);
				main_erroMsg2 = null;
                main_closeLoading(true);
				
			}else{
				
				//XXXXXXXXXXXXXXXX  JSON Versions  XXXXXXXXXXXXXXXX
							
				try{
					versionsObj = new Obj_Version();
					versionsObj.setVersion		(Long.valueOf(version.getString("linhasVersion")));
					versionsObj.setService		(version.getInt("service"));
				} catch(Exception ex){
					versionsObj = null;
					Log.e("ParseXML", ex.toString());
				}
    			
    			if(versionsObj == null){
    				//Nao leu as versions, erro.
    				main_erroTitle = getString(R.string.main_tryagain);
    				main_erroMsg = getString(R.string.main_CompareFail);
    				main_erroMsg2 = null;
                	main_closeLoading(true);
    			}else{
    				/*
        			 * Cria uma instancia SQLITE e lê
        			 * a tabela das versões.
        			 */
    				loadingDialog.setMessage(getString(R.string.main_DataSqlCheck));
    				
    				 try {				
							new ParseVersionsSQL().execute();
						} catch(Exception e) {
						    //Erro - mostra mensagem
							main_erroTitle = getString(R.string.main_tryagain);
							main_erroMsg = getString(R.string.main_CompareFail);
							main_erroMsg2 = null;
							main_closeLoading(true);
						}
    			}
			}
		}
	}
	
	
	/**
	 * Classe para verificar as versões da BD
	 */  
	private class ParseVersionsSQL extends AsyncTask<Void, Void, Obj_Version> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Funçao para ler as versões da BD
		 */  
		@Override
		protected Obj_Version doInBackground(Void... args) {
			//Cria instancia da BD
			SqlAdapter db = new SqlAdapter(Main.this);
			
			//Le configs da bd
			return db.getVersions();
		}	

		/**
		 * Funçao para ler as versões da BD apos fazer o doInBackground
		 */  
		@Override
		protected void onPostExecute(Obj_Version configs) {
			
			if (configs == null){
				//Nao leu as versions da BD, erro.
	            main_erroTitle = getString(R.string.main_tryagain);
				main_erroMsg = getString(R.string.main_CompareFail);
				main_erroMsg2 = null;
            	main_closeLoading(true);
            }else{
            	versionSQLObj = configs;
        		compareVersions();
        	}
		}
	}	
}
