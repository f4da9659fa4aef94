/*
 * Fetches a URL over HTTP, reads the whole body into one string, and turns it into either a
 * JSONObject or an HtmlCleaner TagNode tree. The other methods only inspect a TagNode tree, such
 * as the one getNextBusFromUrl returns. The check methods report whether the page holds a warning
 * div or a results table. The get methods extract the warning text, or one Obj_NextBus per results
 * row. No state is kept between calls, and failures come back as null rather than as exceptions.
 */
package pt.lorrerel.nextbus_porto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

import pt.lorrerel.nextbus_porto.objs.Obj_NextBus;

public class Parser {
	/**
	 * Returns the parsed JSON body of urltxt, or null when connecting, reading or parsing fails.
	 * Only the connect step has a 30-second limit; no read timeout is set.
	 */
	public JSONObject getJSONFromUrl(String urltxt) {
		// faz o pedido HTTP ao web service
		InputStream is = null;
		try {
			//configura o HTTP request
			URL url = new URL(urltxt);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		//le a resposta HTTP
		StringBuilder sb;
		String json = null;
		// Lines are appended without separators, so the body's line breaks are dropped, and bytes
		// are decoded with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			json = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// converte para JSON object
		JSONObject jObj = null;
		// A parse failure is only logged, so jObj stays null and the caller gets null exactly as
		// for a network failure.
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		// retorna o JSON object
		return jObj;
	}
	
	/**
	 * Same fetch as getJSONFromUrl but with a 1.5-second connect limit; the body goes to
	 * HtmlCleaner instead, and any exception while cleaning yields null.
	 */
	public TagNode getNextBusFromUrl(String urltxt) {
		// faz o pedido HTTP ao servidor
		InputStream is = null;
		try {
			//configura o HTTP request
			URL url = new URL(urltxt);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1500);
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		//Le a resposta HTTP
		StringBuilder sb;
		String html = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			html = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// clean the htlm data
		TagNode parsedHtml = null;
		try {
			HtmlCleaner cleaner = new HtmlCleaner();
			parsedHtml = cleaner.clean(html);
		} catch (Exception e) {
			Log.e("HTML Cleaner: ", e.toString());
			return null;
		}
		return parsedHtml;
	}
	
	/**
	 * Scans every div at any depth for a class attribute equal to exactly "msgBox warning"; the
	 * same names in another order, or with an extra class, do not match.
	 */
	public Boolean nextBusWarningCheck(TagNode data) {
		Boolean result = false;
		TagNode[] divs = data.getElementsByName("div", true);
		for (int i = 0; divs!=null && i < divs.length; i++) {
			String atrType = divs[i].getAttributeByName("class");
			if(atrType!=null) {
				if( atrType.equals("msgBox warning") ){
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * When several divs match, the loop keeps going, so the trimmed text of the last one wins;
	 * null means no such div exists.
	 */
	public String nextBusWarningGet(TagNode data) {
		String msg = null;
		TagNode[] divs = data.getElementsByName("div", true);
		for (int i = 0; divs!=null && i < divs.length; i++) {
			String atrType = divs[i].getAttributeByName("class");
			if(atrType!=null) {
				if( atrType.equals("msgBox warning") ){
					msg = divs[i].getText().toString().trim();
				}
			}
		}
		return msg;
	}
	/**
	 * Same depth-first scan as nextBusWarningCheck, but for a table whose id is exactly
	 * "smsBusResults".
	 */
	public Boolean nextBusSMSBusCheck(TagNode data) {
		Boolean result = false;
		TagNode[] tables = data.getElementsByName("table", true);
		for (int i = 0; tables!=null && i < tables.length; i++) {
			String atrType = tables[i].getAttributeByName("id");
			if(atrType!=null) {
				if( atrType.equals("smsBusResults") ){
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * Returns one Obj_NextBus per qualifying row, or null when the table is missing, has no rows,
	 * or no row qualifies, so callers never see an empty list.
	 */
	public ArrayList<Obj_NextBus> nextBusSMSBusGet(TagNode data) {
		ArrayList<Obj_NextBus> result;
		TagNode resultsTable = null;
		TagNode[] tables = data.getElementsByName("table", true);
		// If several tables carry the id, the last one found is the one parsed.
		for (int i = 0; tables!=null && i < tables.length; i++) {
			String atrType = tables[i].getAttributeByName("id");
			if(atrType!=null) {
				if( atrType.equals("smsBusResults") ){
					resultsTable = tables[i];
				}
			}
		}
		if( resultsTable!=null ) {
			//TAG "tr" list
			List<TagNode> trList = new ArrayList<TagNode>();
			TagNode[] trElements = resultsTable.getElementsByName("tr", true);
			for (int i = 0; trElements!=null && i < trElements.length; i++) {
				trList.add(trElements[i]);
			}
			if( trList.size()>0 ){
				result = new ArrayList<Obj_NextBus>();
				for (Iterator<TagNode> iterator = trList.iterator(); iterator.hasNext();) {
					TagNode localTr = iterator.next();
					TagNode[] tdElements = localTr.getElementsByName("td", true);
					// Only rows with exactly three td cells, counted at any depth, are read; rows
					// with any other count, such as rows holding only th cells, are skipped. The
					// first cell must contain an a and a ul element and the second an i element,
					// because each is taken at index 0.
					if( 3==tdElements.length ){
						Obj_NextBus tmpObjNextBus = new Obj_NextBus();
						String numero = tdElements[0].getElementsByName("a", true)[0].getText().toString();
						String nome1 = tdElements[0].getText().toString();
						String nome2 = tdElements[0].getElementsByName("ul", true)[0].getText().toString();
						// The description is the first cell's text minus the nested list text,
						// with &nbsp; removed and cut at the first hyphen: "AB - CD" gives "AB".
						String nome = nome1.replace(nome2, "").replace("&nbsp;","").split("-")[0].trim();
						String horaPrevista = tdElements[1].getElementsByName("i", true)[0].getText().toString();
						String tempoEspera;
						// Predicted time: "a passar" becomes "0"; text with exactly one colon is
						// kept, so "12:34" stays; "12:34:56" (three parts) or "--" (one part)
						// becomes "-1".
						if( horaPrevista.equals("a passar") ) {
							horaPrevista = "0";
						} else {
							if( 2==horaPrevista.split(":").length ){
								// OK
							} else {
								horaPrevista = "-1";
							}
						}
						// Wait time: "min" and surrounding spaces are removed. Empty text becomes "0", a
						// number is normalised ("07" gives "7"), and other text becomes "-1".
						tempoEspera = tdElements[2].getText().toString().replace("min", "").trim();
						// min is removed, save the number
						if( tempoEspera.equals("") ) {
							tempoEspera = "0";
						} else {
							try {
								int minutos =Integer.parseInt(tempoEspera);
								tempoEspera = String.valueOf(minutos);
							} catch( NumberFormatException ex) {
								tempoEspera = "-1";
							}
						}
						tmpObjNextBus.setLinha(numero);
						tmpObjNextBus.setDesc(nome);
						tmpObjNextBus.setHoraPrev(horaPrevista);
						tmpObjNextBus.setTempoEspera(tempoEspera);
						result.add(tmpObjNextBus);
					}
				}
				// A table whose rows all fail the three-cell test leaves an empty list, which is
				// turned into null here.
				if( result.size()<=0 ){
					result = null;
				}
			} else {
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}
}
