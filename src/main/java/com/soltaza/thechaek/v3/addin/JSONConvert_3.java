/*
 * Converts between Java objects and JSON text with Jackson's ObjectMapper, and fills null string
 * values in maps with empty strings.
 */
package com.soltaza.thechaek.v3.addin;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class JSONConvert_3 {
	
	public static String maptoJson(Object _data) throws Exception
	{			
		
		StringWriter w = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		try {
			JsonGenerator jsonGenerator = mapper.getJsonFactory().createJsonGenerator(w);
			jsonGenerator.setPrettyPrinter(new DefaultPrettyPrinter());
			mapper.writeValue(jsonGenerator, _data);		
		} catch (IOException e) {
			throw e;
		}		 
		return w.toString();		
		
	}

	/**
	 * Strips every line break from the pretty-printed text and adds one trailing newline, so
	 * output printed over three lines becomes one line ending in a single newline.
	 */
	public static String maptoJsonClrea(Object _data) throws Exception
	{			
		return maptoJson(_data).replaceAll("\\n", "").replaceAll("\\r", "") + "\n";
	}
		
	
	public static Map<String,Object> jsonToMap(String _jsonstring) throws Exception
	{
		Map<String, Object> data = null;
		_jsonstring = _jsonstring.replaceAll("\"", "\\\"");
		
		ObjectMapper mapper = new ObjectMapper(); 		
		try {	
			// Parses into an untyped Map, so nested objects come back as maps and arrays as lists.
			data = mapper.readValue(_jsonstring, Map.class); 	
		} catch (JsonParseException e) {
			throw e;
		} 

		return data;
	}
	

	public static List<Map<String,String>> clearNullMap(List<Map<String,String>> _listmap)
	{
		Set<String> keys = null;
		
		// Nulls are replaced in place and the same list is returned; replacing the value of an
		// existing key does not disturb the key iteration.
		for (Map<String, String> map : _listmap) {
			
			keys = map.keySet();
			
			for (String key : keys)
	        {
				if(map.get(key) == null)
					map.put(key, "");
	        }
		}
		return _listmap;
	}
}
