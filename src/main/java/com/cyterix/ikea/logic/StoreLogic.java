/*
 * Holds store data in memory in one shared instance and makes no network calls. It keeps a plain
 * Store list and a StoreDataLC with store and province lists. Setters replace the lists wholesale,
 * and lookups return null when data is missing or nothing matches.
 */
package com.cyterix.ikea.logic;

import com.cyterix.ikea.entities.ProvinceLC;
import com.cyterix.ikea.entities.Store;
import com.cyterix.ikea.entities.StoreDataLC;
import com.cyterix.ikea.entities.StoreLC;

import java.util.ArrayList;

public class StoreLogic {
    private static StoreLogic _instance;
    public StoreDataLC _storeData;
    public ArrayList<Store> _Stores;


    private StoreLogic() {
    }
    public static StoreLogic getInstance() {
        if (_instance == null) {
            _instance = new StoreLogic();
        }
        return _instance;
    }
    public void setStores(ArrayList<Store> StoresData) {
        _Stores = StoresData;
    }

    /**
     * Any failure, such as a null list or an out-of-range index, is caught and yields null.
     */
    public Store getStore(int Index){
        Store store = null;
        try {
            store = _Stores.get(Index);
        }catch (Exception e){

        }
        return store;
    }

    public StoreLC getStoreById(int storeID){
        StoreLC store = null;
        if(_storeData != null && _storeData.Stores != null)
        {
            // Linear scan that stops at the first store with the id, so with duplicate ids the
            // earliest one wins.
            for(StoreLC mStore : _storeData.Stores)
            {
                if(mStore.StoreId == storeID)
                {
                    store = mStore;
                    break;
                }
            }
        }
        return store;
    }

    public void setStoreLC(ArrayList<StoreLC> LCStoresData) {
        // Creates the holder on first use; the empty list made here is replaced at once by the
        // argument, which may itself be null.
        if(_storeData == null){
            _storeData = new StoreDataLC();
            _storeData.Stores = new ArrayList<StoreLC>();
        }
        _storeData.Stores = LCStoresData;
    }

    public void setProvince(ArrayList<ProvinceLC> LCProvinceData) {
        if(_storeData == null){
            _storeData = new StoreDataLC();
            _storeData.Provinces = new ArrayList<ProvinceLC>();
        }
        _storeData.Provinces = LCProvinceData;
    }

    public ArrayList<StoreLC> getStoreLC() {
        // Reads the holder directly, so setStoreLC or setProvince must have run first.
        return _storeData.Stores;
    }

    public ArrayList<ProvinceLC> getProvince() {
        return _storeData.Provinces;
    }
}
