/*
 * Builds an index from three paths given on the command line, queries it with a twelve-track disc
 * given in whole seconds, and prints how many results were found and the elapsed milliseconds.
 */
package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.exception.OfflineFreedbException;
import com.ixrovel.offlinefreedb.index.Index;
import com.ixrovel.offlinefreedb.index.IndexFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class Example {
	
	public static void main( String[] args ) {
		
		// Arguments must come in this order: freedb file, extracted file, index file; with fewer
		// than three, this throws ArrayIndexOutOfBoundsException.
		Path freedbFile = Paths.get(args[0]);
		Path extractedFreedbFile = Paths.get(args[1]);
		Path indexFile = Paths.get(args[2]);
		
		try {
			long start = System.currentTimeMillis();
			short[] d = {231,225,217,196,190,221,245,243,269,205,187,181};
			Index index = IndexFile.createIndex(freedbFile, extractedFreedbFile, indexFile);
			Query query = new Query(index);
			// A tolerance of 0.03 with false lets each track match the closest unused track rather
			// than the track at the same position.
			List<Result> result = query.query(new DiscId(d), 0.03, false);
			System.out.println("found: " + result.size());
			System.out.println("time elapsed:" + (System.currentTimeMillis() - start));
		} catch (OfflineFreedbException e) {
			e.printStackTrace();
		}
	}

}
