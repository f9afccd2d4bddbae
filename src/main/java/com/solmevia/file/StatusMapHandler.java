/*
 * Fills a StatusItem from each item's _id, errno, debug_msg and info tags through XmlBaseHandler's
 * callbacks. Each StatusItem is stored in the map when its item closes.
 */
package com.solmevia.file;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Collects the status items of a response, keyed by their errno code.
 */
public class StatusMapHandler extends XmlBaseHandler {
  /**
   * Null until parsing starts, then a new map for each document.
   */
  private HashMap<String, StatusItem> items = null;
  private StatusItem currentItem = null;

  public HashMap<String, StatusItem> getItems() {
    return items;
  }

  @Override
  public void onDocumentStart() {
    items = new HashMap<String, StatusItem>();
  }

  @Override
  public void onElementStart(String namespaceUri, String localName,
      String qName, Attributes attributes) {
    if (localName.equals("item")) {
      currentItem = new StatusItem();
    }
  }

  @Override
  public void onElementEnd(String namespaceUri, String localName,
      String qName) {
    if (localName.equals("item")) {
      // The key is read when the item closes, so errno may appear anywhere inside the item. An
      // item whose code matches an earlier one replaces it, so the map keeps the last. Items with
      // no errno share StatusItem's default code as their key.
      items.put(currentItem.getCode(), currentItem);
    } else if (localName.equals("_id")) {
      currentItem.setId(textBuffer.toString().trim());
    } else if (localName.equals("errno")) {
      currentItem.setCode(textBuffer.toString().trim());
    } else if (localName.equals("debug_msg")) {
      currentItem.setMessage(textBuffer.toString().trim());
    } else if (localName.equals("info")) {
      currentItem.setInfo(textBuffer.toString().trim());
    }
    
  }
}
