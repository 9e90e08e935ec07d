/*
 * Describes a place on the map: a centre, inner and outer radii, a music track for each numbered
 * region, and guide tracks keyed by locale. checkRegions measures the distance in metres from a
 * position to the centre. It reports which regions contain that position and whether it lies
 * inside the guide radius. The regions are nested rings: region 1 is the outermost, and the
 * highest number covers the inner circle.
 */
package com.evtania.kazanmp3.mapobject;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapObject {
	public String name;
	public double lat;
	public double lon;
	
	/**
	 * <Integer - region, TrackHolder - fileName and volume>
	 */
	public Map<Integer, TrackHolder> musicMap;
	public Map<String, TrackHolder> gidMap;
	private double outerRadius;
	private double innerRadius;
	public int drawableRes;
	private final double KM_PER_DEGREE = 111.12; 
	public int gidRadius = 0;
	
	public MapObject(String name, double lat, double lon, double inner, double outer, int res){
		this.drawableRes = res;
		this.name = name; 
		this.lat = lat;
		this.lon = lon;
		this.innerRadius = inner;
		this.outerRadius = outer;
		
		musicMap = new HashMap<Integer, TrackHolder>();
		gidMap = new HashMap<String, TrackHolder>();
	}
	
	public void addTrack(int region, String fileName, float maxVolume)
																		throws IllegalArgumentException {
		// Region numbers must be unique per object. The number of tracks added also sets how many
		// regions checkRegions divides the radius into.
		if (this.musicMap.containsKey(region)) {
			throw new IllegalArgumentException(
					"Such region already has been added");
		}

		musicMap.put(region, new TrackHolder(fileName, maxVolume));
	}
	
	public void addGid(String local, String fileName, float maxVolume)
			throws IllegalArgumentException {
		if (this.gidMap.containsKey(local)) {
			throw new IllegalArgumentException(
					"Such GID region already has been added");
		}
		
		this.gidMap.put(local, new TrackHolder(fileName, maxVolume));
	}
	
	public void initializeGidRadius(int gidRadius){
		this.gidRadius = gidRadius;
	}
	
	public CheckRegions checkRegions(double myLatitude, double myLongitude){
		CheckRegions result = new CheckRegions();
		
		float myDistamce[] = new float[1];
		Location.distanceBetween(this.lat, this.lon, myLatitude, myLongitude, myDistamce);
		// Beyond the outer radius the result has an empty region list and isGid false.
		if (myDistamce[0] > this.outerRadius) {
			result = new CheckRegions();
		}else{
			
			if(myDistamce[0] < gidRadius){
				result.isGid = true;
				
			}else{
				result.isGid = false;
			}
			
			// Each ring is (outer minus inner) divided by (track count minus 1) wide. Example:
			// outer 100, inner 40 and 4 tracks give a width of 20 and loop thresholds 100, 80 and
			// 60. At distance 70 the result is [1, 2]. At distance 30 it is [1, 2, 3, 4], because
			// an inner position is also inside every outer region.
			double regionRadius = (this.outerRadius - this.innerRadius)
					/ (this.getRegionsCount() - 1);
			double tempRadius = this.outerRadius;
			
			for (int i = 1; i < this.getRegionsCount(); i++) {
				if (myDistamce[0] < tempRadius) {
					result.regionsList.add(i);
				}
	
				tempRadius = tempRadius - regionRadius;
			}
	
			if (myDistamce[0] < this.innerRadius) {
				result.regionsList.add(this.getRegionsCount());
			}
		}

		return result;
	}
	
	public double getOuterRadius(){
		return this.outerRadius;
	}
	
	public double getInnerRadius(){
		return this.innerRadius;
	}
	
	public int getRegionsCount() {
		return musicMap.size();
	}
	
	public int getGidRadius(){
		return gidRadius;
	}
	
	public class TrackHolder{
		public String fileName;
		public float volume;
		
		private TrackHolder(String name, float volume){
			this.fileName = name;
			this.volume = volume;
		}
	}
	
	/**
	 * Container of checked regions and GID
	 */
	public static class CheckRegions{
		public List<Integer> regionsList;
		public boolean isGid = false;
		
		public CheckRegions(){regionsList = new ArrayList<Integer>();}
	}
}
