/*
 * Runs a background worker that takes queued objects one at a time and hands each to process,
 * which subclasses override. Producers call enqueue, and the queue object is the lock and
 * wait/notify monitor that run, setPaused and shutdown share.
 */
package com.app.free.studio.libs;

public class ImageLoader extends Thread{
	private boolean stopped=false;
	private ObjectQueue<Object> queue = new ObjectQueue<Object>();
	private Object current;
	private int maxSize=20;
	private boolean paused=false;
	public ImageLoader(){
		super("ImageLoad");
	}
	protected void process(Object object){
		
	}
	public final void shutdown(){
		synchronized( queue ){
		    stopped=true;
		    queue.clear();
		    queue.notify();
		}
	}
	// Returns the item removed from the queue when it grows past maxSize, or null.
	public final Object enqueue(Object item){
		Object ret=null;
		synchronized( queue ){
			queue.add( item );
			// A maxSize of zero or less turns the size limit off.
			if (maxSize > 0 &&	queue.size() > maxSize){
				ret = queue.removeExcess();
			}
			if (!paused)
				queue.notify();
		}
		return ret;
	}
	
	public void run() {
	    try {
	    while( !stopped ){
	      synchronized( queue ){
	        // An item taken while paused stays in current and is processed once the wait returns.
	        current = queue.next();
	        if( current == null ||paused ){
	        	if (!stopped)
	        		queue.wait();
	        }
	      }
	      if (stopped)
	    	  break;
	      // process runs outside the lock, so enqueue is not blocked while an item is handled.
	      if (null!=current)	    	  
	  		process(current);
    }
	    } catch (Exception e) {    	
	    	e.printStackTrace();
	  	}
  }
  public final void setPaused(boolean ap)	{
		if (paused!=ap)	{
			paused = ap;
			
			if(!paused)	{
				synchronized( queue ) {
					queue.notify();
				}
			}
		}
	}
}
