/*
 * Loads a tile map description from an INI-style config, reading its tilesets, layers, event
 * objects and object records either from an archive or from classpath resources. Each object
 * record is handed to the object factory, and the map's fields are filled in only once everything
 * has been read. The map's pixel size is columns and rows times 16, and a single static renderer
 * is shared by all instances. renderView picks the tile range under the view and then either lets
 * the renderer paint or draws the layers itself in passes ordered by priority. The object factory
 * must be set before loading, and baseDir, mapBufBg2 and renderer are static and shared by every
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TileMap extends Widget
{
	static final String CONFIG_FILE="/config.ini";
	/**
	 * Directory part of the most recently loaded map's filename, shared by all instances and
	 * overwritten by each load; it is "" when the name has no slash after index 0.
	 */
	private static String baseDir;
	/**
	 * Set once when the class loads: true only when MAP_BUF_BG2 reads exactly 1. It chooses which
	 * branch renderView takes.
	 */
	public static boolean mapBufBg2=false;
	
	static{
		// Fallback so that data[0] is a non-null array when loadEntries returns null.
		byte[][] data=new byte[1][];
		data[0]=new byte[0];
		String[] list=new String[]{CONFIG_FILE};
		byte[][] tmp=ArchiveReader.loadEntries(list);
		if( tmp!=null ){
			data=tmp;
		}
		IniConfig config=new IniConfig(list[0], data[0]);
		mapBufBg2=config.getInt("MAP_BUF_BG2", 0)==1;
		
	}
	
	public static String getBaseDir(){
		return baseDir;
	}
	
	String mapName;
	protected int columns;
	protected int rows;
	protected int viewX;
	protected int viewY;
	protected int viewWidth;
	protected int viewHeight;
	
	/**
	 * Filled only by a successful load. initTilesets and renderLayers read it without a null
	 * check.
	 */
	protected TileSheet[] tilesets;
	protected Layer[] layers;
	protected MapObject[] objects;
	
	protected Renderable renderListener;
	/**
	 * Receives every object record during a load. It must be set before loadMap whenever the
	 * object data holds any records.
	 */
	EventHandler objectFactory;
	
	/**
	 * Static and shared by all instances. It is created the first time a map loads (or lazily in
	 * renderLayers) and cleared by dispose.
	 */
	public static MapRenderer renderer;
	
	public void setObjectFactory(EventHandler objectFactory){
		this.objectFactory = objectFactory;
	}
	
	public int getLayerCount(){
		return layers.length;
	}
	
	/**
	 * Clip is the screen size capped to the map's pixel size. For example, a 240-wide screen with
	 * a 160-wide map gives a clip width of 160.
	 */
	public static void initRenderer(TileMap map){
		renderer=new MapRenderer(map);
		renderer.setShowLayer2(mapBufBg2);
		renderer.setClip(0, 0, Math.min(BaseCanvas.getScreenWidth(), map.getWidth()), Math.min(BaseCanvas.getScreenHeight(), map.getHeight()));
		renderer.updateView(BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
	}
	
	/**
	 * Runs after every successful load, even when the renderer was built by an earlier call to
	 * initRenderer, so the clip follows the new map's size.
	 */
	public static void endRender(TileMap map){
		renderer.setClip(0, 0, Math.min(BaseCanvas.getScreenWidth(), map.getWidth()), Math.min(BaseCanvas.getScreenHeight(), map.getHeight()));
		renderer.readMapSizes();
		renderer.redrawAll();
	}
	
	/**
	 * Uses the archive only when it is non-null and opened without an exception; otherwise it
	 * falls back to classpath loading. Any missing or unparsable field returns false before the
	 * instance fields are touched, so a failed load leaves the previous map in place, apart from
	 * baseDir.
	 */
	public boolean loadMap(String filename, String archive){
		
		ArchiveReader jar=null;
		try {
			jar=ArchiveReader.open(archive);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (archive != null&&jar!=null) {
			String fname = filename;
			int last = fname.lastIndexOf('/');
			baseDir = null;
			// last<1 covers both "no slash" and "slash at index 0". For example, "maps/a.ini"
			// gives "maps", while "/a.ini" gives "".
			if (last < 1) {
				baseDir = "";
			} else {
				baseDir = fname.substring(0, last);
			}

			IniConfig config = new IniConfig();
			byte[] cfgBytes=null;
			try {
				cfgBytes=jar.readEntry(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cfgBytes stays null if readEntry threw.
			if (!config.loadBytes(cfgBytes)) {
				System.out.println("不能打开地图文件:"+filename);
				return false;
			}
			
			String mapName=config.getString("NAME", null);
			if( mapName==null ){
				System.out.println("找不到地图名称字段:"+filename);
				return false;
			}
			int columns=0, rows=0;
			String sizeStr=config.getString("SIZE", null);
			if( sizeStr==null ){
				System.out.println("找不到地图大小字段:"+filename);
				return false;
			}
			// SIZE is "columns,rows". With a single value, rows stays 0. A non-numeric value makes
			// parseInt throw NumberFormatException out of this method.
			String[] values=GameUtils.split(sizeStr, ',');
			if( values==null ){
				System.out.println("解析地图大小字段出错:"+filename);
				return false;
			}
			columns=Integer.parseInt(values[0]);
			if( values.length>1 ){
				rows=Integer.parseInt(values[1]);
			}
			
			String tmp=config.getString("TILESET", null);
			if( tmp==null ){
				System.out.println("找不到图块集字段:"+filename);
				return false;
			}
			String[] tilesetNames=GameUtils.split(tmp, ',');
			if( tilesetNames==null ){
				System.out.println("解析图块集字段出错:"+filename);
				return false;
			}
			tmp=config.getString("LAYER", null);
			if( tmp==null ){
				System.out.println("找不到图层字段:"+filename);
				return false;
			}
			String[] layerNames=GameUtils.split(tmp, ',');
			if( layerNames==null ){
				System.out.println("解析图层字段出错:"+filename);
				return false;
			}
			tmp=config.getString("EVENT", null);
			if( tmp==null ){
				System.out.println("找不到事件字段:"+filename);
				return false;
			}
			String eventName=tmp;
			tmp=config.getString("OBJECT", null);
			if( tmp==null ){
				System.out.println("找不到事件字段:"+filename);
				return false;
			}
			String objectName=tmp;
			// entries: tileset data and image pairs, then layers, then events, then objects
			String[] files=new String[tilesetNames.length*2+layerNames.length+2];
			for( int i=0; i<tilesetNames.length; i++ ){
				// Tileset paths are not prefixed with baseDir, and layer, event and object names
				// are appended to baseDir with no separator added.
				files[i*2]="tilesets"+tilesetNames[i];
				files[i*2+1]=files[i*2]+".png";
			}
			for( int i=0; i<layerNames.length; i++ ){
				files[i+tilesetNames.length*2]=baseDir+layerNames[i];
			}
			files[files.length-2] = baseDir+eventName;
			files[files.length-1] = baseDir+objectName;
			
			byte[][] data=null;
			try {
				// Any read failure aborts the whole load.
				data=jar.readEntries(files);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			TileSheet[] tilesets=new TileSheet[tilesetNames.length];
			for( int i=00; i<tilesetNames.length; i++ ){
				tilesets[i]=TileSheet.loadFromBytes(data[i*2],data[i*2+1]);
				if( tilesets[i]==null ){
					System.out.println("不能加载图块集:"+filename+","+baseDir+tilesetNames[i]);
					return false;
				}
			}
			Layer[] layers=new Layer[layerNames.length];
			for( int i=0; i<layerNames.length; i++ ){
				layers[i]=Layer.loadFromBytes(data[i+tilesetNames.length*2]);
				if( layers[i]==null ){
					System.out.println("不能加载图层:"+filename+","+baseDir+layerNames[i]);
					return false;
				}
			}
			// The object array comes from the EVENT entry; the OBJECT entry is read below as a
			// record stream.
			MapObject[]	objects=MapObject.loadFromBytes(data[tilesetNames.length*2+layerNames.length]);
			InputStream objStream=null;
			byte[] buffer = data[tilesetNames.length*2+layerNames.length+1];
			// A ByteArrayInputStream is never null, so on this path the records are always parsed.
			objStream=new ByteArrayInputStream(buffer);
			if (objStream != null) {
				try {
					// object file signature
					int sig = GameUtils.readInt(objStream, 0);
					// Each record after the int signature, byte version and short count is a byte
					// event id, a byte object id, two shorts, a string and an int position, read
					// in that order.
					if (sig != 1112490570) {
						return false;
					}
					int version = GameUtils.readByte(objStream);
					if (version != 1) {
						return false;
					}
					int objCount = GameUtils.readShort(objStream, 1);
					for (int i = 0; i < objCount; i++) {
						int eventID = GameUtils.readByte(objStream);
						int objectID = GameUtils.readByte(objStream);
						int extra1 = GameUtils.readShort(objStream, 1);
						int extra2 = GameUtils.readShort(objStream, 1);
						String param = GameUtils.readString(objStream, 0);
						int objectPos = GameUtils.readInt(objStream, 1);

						// A false result aborts the load before any field is assigned. Records
						// that were already handled are not undone.
						if (!objectFactory.handleEvent(eventID, objectID,
								extra1, extra2, param, objectPos)) {
							return false;
						}
					}

				} catch (IOException e) {
					System.out.println("对象加载出错:"+filename+","+baseDir+objectName);
					return false;
				} finally {
					try {
						objStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Fields are committed together only after every part has loaded.
			this.mapName=mapName;
			this.columns=columns;
			this.rows=rows;
			this.tilesets=tilesets;
			this.layers=layers;
			this.objects=objects;

			// Tiles are 16 pixels, so a 40x30 map is 640x480 pixels.
			this.width=columns*16;
			this.height=rows*16;

			initTilesets();
			
			// Only the first loaded map builds the renderer; later loads reuse it.
			if( TileMap.renderer==null ){
				initRenderer(this);
			}
			endRender(this);
			
			return true;
		}
		return loadMapFromClasspath(filename);
	}
	
	/**
	 * Same steps as the archive path, but each file is opened as a classpath resource. Tilesets
	 * use the prefix "/tilesets" here. If the object resource is missing, its records are skipped
	 * and the load still succeeds.
	 */
	private boolean loadMapFromClasspath(String filename){
			String fname = filename;
			int last = fname.lastIndexOf('/');
			baseDir = null;
			if (last < 1) {
				baseDir = "";
			} else {
				baseDir = fname.substring(0, last);
			}

			IniConfig config = new IniConfig();
			if (!config.loadResource(filename)) {
				System.out.println("不能打开地图文件:"+filename);
				return false;
			}
			
			String mapName=config.getString("NAME", null);
			if( mapName==null ){
				System.out.println("找不到地图名称字段:"+filename);
				return false;
			}
			int columns=0, rows=0;
			String sizeStr=config.getString("SIZE", null);
			if( sizeStr==null ){
				System.out.println("找不到地图大小字段:"+filename);
				return false;
			}
			String[] values=GameUtils.split(sizeStr, ',');
			if( values==null ){
				System.out.println("解析地图大小字段出错:"+filename);
				return false;
			}
			columns=Integer.parseInt(values[0]);
			if( values.length>1 ){
				rows=Integer.parseInt(values[1]);
			}
			
			String tmp=config.getString("TILESET", null);
			if( tmp==null ){
				System.out.println("找不到图块集字段:"+filename);
				return false;
			}
			String[] tilesetNames=GameUtils.split(tmp, ',');
			if( tilesetNames==null ){
				System.out.println("解析图块集字段出错:"+filename);
				return false;
			}
			tmp=config.getString("LAYER", null);
			if( tmp==null ){
				System.out.println("找不到图层字段:"+filename);
				return false;
			}
			String[] layerNames=GameUtils.split(tmp, ',');
			if( layerNames==null ){
				System.out.println("解析图层字段出错:"+filename);
				return false;
			}
			tmp=config.getString("EVENT", null);
			if( tmp==null ){
				System.out.println("找不到事件字段:"+filename);
				return false;
			}
			String eventName=tmp;
			tmp=config.getString("OBJECT", null);
			if( tmp==null ){
				System.out.println("找不到事件字段:"+filename);
				return false;
			}
			String objectName=tmp;
			
			TileSheet[] tilesets=new TileSheet[tilesetNames.length];
			for( int i=00; i<tilesetNames.length; i++ ){
				TileSheet sheet=TileSheet.loadFromResource("/tilesets"+tilesetNames[i]);
				if( sheet==null ){
					System.out.println("不能加载图块集:"+filename+","+"/tilesets"+tilesetNames[i]);
					return false;
				}
				tilesets[i]=sheet;
			}
			Layer[] layers=new Layer[layerNames.length];
			for( int i=0; i<layerNames.length; i++ ){
				Layer layer=Layer.loadFromResource(baseDir+layerNames[i]);
				if( layer==null ){
					System.out.println("不能加载图层:"+filename+","+baseDir+layerNames[i]);
					return false;
				}
				layers[i]=layer;
			}
			MapObject[]	objects = null;
			objects=MapObject.loadFromResource(baseDir+eventName);
			InputStream objStream=null;
			// Class.getResourceAsStream resolves a name with a leading slash from the classpath
			// root; other names resolve relative to java.lang.
			objStream = "".getClass().getResourceAsStream(
					baseDir+objectName);
			if (objStream != null) {
				try {
					// object file signature
					int sig = GameUtils.readInt(objStream, 0);
					if (sig != 1112490570) {
						return false;
					}
					int version = GameUtils.readByte(objStream);
					if (version != 1) {
						return false;
					}
					int objCount = GameUtils.readShort(objStream, 1);
					for (int i = 0; i < objCount; i++) {
						int eventID = GameUtils.readByte(objStream);
						int objectID = GameUtils.readByte(objStream);
						int extra1 = GameUtils.readShort(objStream, 1);
						int extra2 = GameUtils.readShort(objStream, 1);
						String param = GameUtils.readString(objStream, 0);
						int objectPos = GameUtils.readInt(objStream, 1);

						if (!objectFactory.handleEvent(eventID, objectID,
								extra1, extra2, param, objectPos)) {
							return false;
						}
					}

				} catch (IOException e) {
					System.out.println("对象加载出错:"+filename+","+baseDir+objectName);
					return false;
				} finally {
					try {
						objStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			this.mapName=mapName;
			this.columns=columns;
			this.rows=rows;
			this.tilesets=tilesets;
			this.layers=layers;
			this.objects=objects;

			this.width=columns*16;
			this.height=rows*16;

			initTilesets();
			
			if( TileMap.renderer==null ){
				initRenderer(this);
			}
			endRender(this);
			
			return true;
	}
	
	public void initTilesets(){
		int len=tilesets.length;
		for( int i=0; i<len; i++ ){
			tilesets[i].resetFrames();
		}
	}
	
	public void disposeTilesets(){
		if( tilesets==null ){
			return;
		}
		int len=tilesets.length;
		for( int i=0; i<len; i++ ){
			tilesets[i].advanceFrames();
		}
	}
	
	/**
	 * Draws at the widget's own x and y with the stored listener.
	 */
	public void render(ScreenGraphics g){
		renderView(g, x, y, renderListener);
	}
	
	/**
	 * listener must be non-null, since it is called on every path.
	 */
	public void renderView(ScreenGraphics g, int x, int y, Renderable listener){
		
		int startX=this.viewX/16;
		int startY=this.viewY/16;
		// The end indices are inclusive, so partly visible tiles are drawn. For example, viewX=40
		// with viewWidth=160 gives startX=2 and endX=200/16=12, before clamping to columns-1.
		int endX=(this.viewX+this.viewWidth)/16;
		int endY=(this.viewY+this.viewHeight)/16;
		
		startX=Math.max(0, startX);
		startX=Math.min(columns-1, startX);
		endX=Math.max(0, endX);
		endX=Math.min(columns-1, endX);
		startY=Math.max(0, startY);
		startY=Math.min(rows-1, startY);
		endY=Math.max(0, endY);
		endY=Math.min(rows-1, endY);

		// Saves the caller's clip, because clipRect only narrows it; it is restored at the end.
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipWidth=g.getClipWidth();
		int clipHeight=g.getClipHeight();
		// Example: x=0, startX=2, viewX=40 gives 0+32-40=-8, so the first column is drawn 8 pixels
		// left of the view edge.
		int viewPixelX=x+startX*16-this.viewX;
		int viewPixelY=y +startY*16-this.viewY;
		
		g.clipRect(x, y, viewWidth, viewHeight);
		// In buffered mode the renderer paints the map and the listener gets one call with
		// 100,100,100 in place of per-layer callbacks.
		if(mapBufBg2){
			if( renderer != null ){
				renderer.setShowLayer2(true);
				renderer.setTouch(getViewX(), getViewY());
				renderer.followTouch();
				renderer.paintMap(g);
				g.resetClip();
			}
			listener.render(g, 100,100,100, this);
		}else{
			if( renderer != null ){
				renderer.setShowLayer2(false);
				renderer.setTouch(getViewX(), getViewY());
				renderer.followTouch();
				renderer.paintMap(g);
				g.resetClip();
			}
			renderLayers(g, viewPixelX, viewPixelY, startX, startY, endX, endY, listener);
		}
		// In the non-buffered branch renderLayers has already made this same -1 call, so the
		// listener receives it twice.
		listener.render(g, -1, -1, -1, this);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public void renderLayers(ScreenGraphics g, int x, int y, int startX, int startY, int endX, int endY, Renderable listener){
		// Builds the renderer lazily if no map load has created it.
		if( renderer == null ){
			initRenderer(this);
			endRender(this);
		}
		int priority,nextPriority;
		priority=0;nextPriority=0;
		int lastPriority;
		lastPriority=0;
		if(layers==null){
			return;
		}
		int layerLen=layers.length;
		// Layer 0 is never drawn by this loop, which starts at index 1. After a layer finishes,
		// priority is -1, and the next layer starts from there; only the first layer starts at 0.
		for (int i=1; i<layerLen; i++) {
			Layer layer=getLayer(i);
			int frameIndex=0;
			int tileX=layer.getTileWidth();
			int tileY=layer.getTileHeight();
			PackedFrames items=null;
			int cell;
			int tilesetRef;
			lastPriority=-1;
			// draw the layer once per priority value, lowest first, notifying the listener before each pass
			do{
				if( listener!=null ){
					// Arguments are the layer index, the priority just drawn (-1 before the first
					// pass) and the priority about to be drawn.
					listener.render(g, i, lastPriority, priority, this);
				}
				// Becomes the smallest frame capacity above the current priority among the visible
				// cells, or -1 when there is none. Example: capacities 0, 2 and 5 with priority 0
				// give three passes (0, then 2, then 5), after which nextPriority stays -1 and the
				// loop ends.
				nextPriority=-1;
				int drawX=x;
				int drawY=y;

				for (int j=startY;j<=endY;j++) {
					for (int k=startX;k<=endX;k++) {
						cell=layer.getCellAt(k, j);
						tilesetRef = layer.getTilesetRef(cell);
						// Tileset and frame references stored in cells are 1-based, and 0 means an
						// empty cell. Every skipped cell still advances drawX so the columns stay
						// aligned.
						if( tilesetRef==0 ){
							drawX+=tileX;
							continue;
						}
						TileSheet tileset=getTileset(tilesetRef-1);
						if(tileset==null){
							drawX+=tileX;
							continue;
						}
						frameIndex = layer.getFrameRef(cell)-1;
						int flags=layer.getFlags(cell);
						items=tileset.getFrame(frameIndex);
						if( items!=null ){
							// A frame's capacity serves as its draw priority; only frames equal to
							// the current pass's priority are drawn.
							int frameCapacity=items.getCapacity();
							if( frameCapacity==priority ){
								tileset.draw(g, drawX, drawY, frameIndex, flags);
							}else if( frameCapacity>priority ){
								if( nextPriority==-1 ){
									nextPriority=frameCapacity;
								}
								else if( nextPriority>frameCapacity ){
									nextPriority=frameCapacity;
								}
							}
						}
						drawX+=tileX;
					}
					drawY+=tileY;
					// Starts each row back at the left edge.
					drawX=x;
				}
				lastPriority=priority;
				priority=nextPriority;
			}while( nextPriority!=-1 );
			// Final per-layer call, with the last drawn priority and -1 as the next.
			if( listener!=null ){
				listener.render(g, i, lastPriority, -1, this);
			}
		}
		if( listener!=null ){
			listener.render(g, -1, -1, -1, this);
		}
	}
	
	public MapObject getObject(int index){
		if( index>=0 && index<objects.length ){
			return objects[index];
		}
		return null;
	}

	public int getObjectCount(){
		return objects.length;
	}
	
	/**
	 * Searches from the last object down, so when several objects share a position the one with
	 * the highest index wins.
	 */
	public MapObject findObject(int x, int y){
		for( int i=getObjectCount()-1; i>=0; i-- ){
			MapObject obj=getObject(i);
			if( obj.getX()==x && obj.getY()==y ){
				return obj;
			}
		}
		return null;
	}
	
	public int getColumns(){
		return columns;
	}
	public int getRows(){
		return rows;
	}
	
	public void setRenderListener(Renderable listener){
		this.renderListener=listener;
	}
	
	public Layer getLayer(int index){
		if( index>=0 && index<=layers.length ){
			return layers[index];
		}
		throw new IndexOutOfBoundsException();
	}
	
	/**
	 * Returns null only when there are no tilesets or the index is past the end.
	 */
	public TileSheet getTileset(int index){
		if( tilesets==null || index>tilesets.length-1){
			return null;
		}
		return tilesets[index];
	}
	
	/**
	 * Unlike renderLayers, this treats the values from getTilesetAt and getFrameAt as 0-based,
	 * with a negative value meaning no tile, and then returns null.
	 */
	public PackedFrames getTile(int layerID, int x, int y){
		if( layerID>=0 && layerID<=layers.length ){
			Layer layer=layers[layerID];
			int tileset=layer.getTilesetAt(x, y);
			if( tileset>=0 ){
				TileSheet frames=getTileset(tileset);
				if( frames==null ){
					return null;
				}
				int frameId=layer.getFrameAt(x, y);
				if( frameId>=0 ){
					return frames.getFrame(frameId);
				}
			}
		}
		else{
			throw new IndexOutOfBoundsException();
		}
		return null;
	}
	
	/**
	 * The position is clamped against the view size in effect before this call, because the size
	 * is set second.
	 */
	public void setView(int x, int y, int width, int height){
		setViewPosition(x, y);
		setViewSize(width, height);
	}
	
	/**
	 * Example: map width 320, viewWidth 160, x=200: 360>320 gives viewX=160. A map narrower than
	 * the view gives viewX=0.
	 */
	public void setViewPosition(int x, int y){
		if( x<0 ){
			this.viewX=0;
		}
		else{
			if( x+viewWidth>this.width ){
				this.viewX=this.width-viewWidth;
				if( this.viewX<0 ){
					this.viewX=0;
				}
			}else{
				this.viewX=x;
			}
		}
		
		
		if(y<0){
			this.viewY=0;
		}
		else{
			if( y+viewHeight>this.height ){
				this.viewY=this.height-viewHeight;
				if( this.viewY<0 ){
					this.viewY=0;
				}
			}else{
				this.viewY=y;
			}
		}
	}
	
	/**
	 * Negative sizes become 0. There is no upper clamp, so the view may be larger than the map.
	 */
	public void setViewSize(int width, int height){
		if( width<0 ){
			this.viewWidth=0;
		}else if( width>this.width ){
			this.viewWidth=width;
		}else{
			this.viewWidth=width;
		}

		if( height<0 ){
			this.viewHeight=0;
		}else if( height>this.height ){
			this.viewHeight=height;
		}else{
			this.viewHeight=height;
		}

	}
	
	/**
	 * Goes through setViewPosition, so scrolling stops at the map edges.
	 */
	public void scrollView(int changeX, int changeY){
		setViewPosition(viewX+changeX, viewY+changeY);
	}
	
	public int getViewX(){
		return viewX;
	}
	
	public int getViewY(){
		return viewY;
	}
	
	/**
	 * Clears the renderer shared by every instance, so the next load or renderLayers call builds a
	 * new one. The tilesets array itself is kept after each sheet is released.
	 */
	public void dispose(){
		renderer = null;
		if( this.tilesets==null ){
			return;
		}
		int count=tilesets.length;
		for( int i=0; i<count; i++ ){
			this.tilesets[i].release();
		}
	}
}
