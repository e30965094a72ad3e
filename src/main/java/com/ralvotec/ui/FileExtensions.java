/*
 * loads a tab-separated table of extension descriptions once, when the single enum constant is
 * created, and answers describeFile from that table.
 */
package com.ralvotec.ui;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum FileExtensions
{
	INSTANCE;
	
	private final Logger logger = LogManager.getLogger(FileExtensions.class);
	/**
	 * quoted so the split treats the tab as literal text.
	 */
	private final String separator = Pattern.quote("\t");
	private final Map<String, String> descriptions = new HashMap<>();
	
	FileExtensions()
	{
		try( Scanner scanner = new Scanner(AppPaths.Resources.Text.Files.EXTENSION_DESCRIPTIONS, "UTF-16LE") )
		{
			while( scanner.hasNextLine() )
			{
				String[] info = scanner.nextLine().split(separator);
				// lines with fewer than two fields are skipped, extra fields are ignored, and a
				// repeated key keeps the last description.
				if( info.length < 2 )
					continue;
				descriptions.put(info[0].toLowerCase(), info[1]);
			}
		}
		catch(FileNotFoundException ex)
		{
			// the map stays empty, so describeFile falls back to generated names.
			logger.error("Could not initialize extensions descriptions.", ex);
		}
	}
	
	public String describeFile( String path )
	{
		String extension = DateFormatter.getExtension(path).toLowerCase();
		// tries the key with a leading dot, then without it, then builds a name: pdf with no entry
		// gives PDF File.
		return descriptions.getOrDefault("."+extension, descriptions.getOrDefault(extension, extension.toUpperCase().concat(" File")));
	}
	
}
