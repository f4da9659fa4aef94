package pt.lorrerel.nextbus_porto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 *	Classe de funçoes
 */

public class Functions {
		
	static Context context;
	
	/**
	 *	Instancia da classe de funçoes da app
	 * 	@param ctx Contexto da app
	 */
	public Functions(Context ctx){
		context = ctx;
	}
	
    /**
	* Função para limpar string: passa a minúsculas e põe maiúscula
	* depois de espaço, ., (, ), - e /
	* @param txt String a ser limpa
	* @return String tratada
	*/  	
	public static String limparDescricao(String txt)
	{
		char[] limpar = txt.toLowerCase(Locale.ENGLISH).toCharArray();
		int count = txt.length();
		boolean upperCase = true;
		
		for(int i = 0; i < count; i++)
		{
			if (Character.isWhitespace(limpar[i]))
			{
				upperCase = true;
			} 
			else if (".".equals(Character.toString(limpar[i])))
			{
				upperCase = true;
			} 
			else if ("(".equals(Character.toString(limpar[i])))
			{
				upperCase = true;
			} 
			else if (")".equals(Character.toString(limpar[i])))
			{
				upperCase = true;
			}
			else if ("-".equals(Character.toString(limpar[i])))
			{
				upperCase = true;
			}
			else if ("/".equals(Character.toString(limpar[i])))
			{
				upperCase = true;
			}
			else if (upperCase)
			{
				limpar[i] = Character.toUpperCase(limpar[i]);
				upperCase = false;
			}
		}
		return new String(limpar);
	}	
	
	/**
	* Função para verificar se está online.
	* @return boolean Se tem ou nao conexão à internet.
	*/
	public boolean connectionWebSystem()
	{ 
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
}
