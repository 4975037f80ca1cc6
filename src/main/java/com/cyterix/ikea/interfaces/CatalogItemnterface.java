/*
 * Callback contract for a catalog item click, given the product and its list position.
 */
package com.cyterix.ikea.interfaces;

import com.cyterix.ikea.entities.ProductSKU;

public interface CatalogItemnterface {
    public void onclick(ProductSKU product, int position);

}
