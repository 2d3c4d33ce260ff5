/*
 * Holds version details read from an XML string: parseXml runs a SAX parse of the text, handing
 * this bean to an XMLHandler, and returns true only when parsing finishes without an exception.
 */
package andr.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 版本信息实体类
 */
class VersionBean extends DefaultHandler{
	
    int version_code = -1;
    String description;
    String apk_name;
    String version_name;
	    
    /**
     * 解析版本 XML，成功返回 true
     */
    public boolean parseXml(String xmlData){
        try{
        	
        	// A null string skips parsing entirely and returns false.
        	if(xmlData != null){
            SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 禁止加载外部实体；解析器不支持这些特性时忽略
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xr.setContentHandler(new XMLHandler(this));
            // The text is wrapped in a StringReader so it is parsed from memory; parse callbacks
            // go to the XMLHandler, which was given this bean.
            xr.parse(new InputSource(new StringReader(xmlData)));
            return true;
        	}else{return false;}
            
        }catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any parser setup, SAX or read failure is printed above and ends here as false.
        return false;
    }
}
