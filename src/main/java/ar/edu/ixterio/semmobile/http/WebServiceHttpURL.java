/*
 * Sends a form-encoded HTTP POST and returns the response body as text. Headers and parameters are
 * collected through addHeader and addParam before execute or executePost. Each of those calls
 * opens a new connection into the shared conn and os fields, writes the parameters as a UTF-8
 * URL-encoded body, reads the whole reply and disconnects. They differ only in what they return on
 * failure.
 */
package ar.edu.ixterio.semmobile.http;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@Keep
public class WebServiceHttpURL
{
	private String url;
	private HttpURLConnection conn;
	private HashMap<String, String> params;
	private HashMap<String, String> headers;
	private Context context;
	private OutputStream os;

	private ResponseWS respuesta;

	/**
	 * The ResponseWS is preset to ERROR_CONEXION with its localized message, ready for the failure
	 * path of execute. The context must be non-null because its resources are read here.
	 */
	public WebServiceHttpURL(String url, Context context)
	{
		setUrl(url);
		setParams(new HashMap<String, String>());
		setHeaders(new HashMap<String, String>());
		setContext(context);
		setRespuesta(new ResponseWS());
		getRespuesta().setErrorCode(ErrorCode.ERROR_CONEXION);
		getRespuesta().setMessageError(context.getResources().getString(R.string.error_conexion));

	}

	/**
	 * Both timeouts are 2 × 60000 = 120000 ms, which is two minutes. Headers are applied before
	 * connect(), because HttpURLConnection rejects request properties once it is connected.
	 */
	private void connectForPost() throws IOException
	{
		URL _url = new URL(getUrl());
		conn = (HttpURLConnection) _url.openConnection();
		conn.setReadTimeout(2 * 60000);
		conn.setConnectTimeout(2 * 60000);
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);

		for (Map.Entry<String, String> header : headers.entrySet())
		{
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		conn.connect();
		os = conn.getOutputStream();
	}

	/**
	 * Reads line by line and appends "\n" after each line. For example, "a\r\nb" becomes "a\nb\n".
	 * An IOException while reading returns the text read so far, and the stream is closed in every
	 * case.
	 */
	private static String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Joins the entries as key=value pairs with "&", each URL-encoded in UTF-8. For example, {a:"x
	 * y"} gives "a=x+y". Order follows HashMap iteration, not insertion, and an empty map gives
	 * "".
	 */
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	public void addParam(String name, String value)
	{
		params.put(name, value);
	}

	/**
	 * On success it returns the raw body. On any exception it returns the ResponseWS JSON.
	 */
	public String execute()
	{
		try
		{
			connectForPost();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(params));
			writer.flush();
			writer.close();
			os.close();

			// getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply goes to the
			// catch branch and its body is not read.
			InputStream is = conn.getInputStream();
			return convertStreamToString(is);

		} catch (Exception e)
		{
			e.printStackTrace();
			// Setting the error code and message again keeps the returned JSON a connection error,
			// even if respuesta was replaced or changed through setRespuesta.
			getRespuesta().setErrorCode(ErrorCode.ERROR_CONEXION);
			getRespuesta().setMessageError(context.getResources().getString(R.string.error_conexion));
			return getRespuesta().toJson();
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Same request as execute, but on failure it returns a fixed Spanish message as plain text
	 * instead of JSON.
	 */
	public String executePost()
	{
		try
		{
			connectForPost();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(params));
			writer.flush();
			writer.close();
			os.close();

			InputStream is = conn.getInputStream();
			return convertStreamToString(is);

		} catch (Exception e)
		{
			e.printStackTrace();
			return "Ocurrió un error. Por favor intente nuevamente";
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	public Context getContext()
	{
		return context;
	}

	public ResponseWS getRespuesta()
	{
		return respuesta;
	}

	public String getUrl()
	{
		return url;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void setHeaders(HashMap<String, String> headers)
	{
		this.headers = headers;
	}

	public void setParams(HashMap<String, String> params)
	{
		this.params = params;
	}

	public void setRespuesta(ResponseWS respuesta)
	{
		this.respuesta = respuesta;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
