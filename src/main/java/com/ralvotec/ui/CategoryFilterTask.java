/*
 * A background JavaFX task that rebuilds the list of entries whose file name matches a filter
 * string, then brings the tree's root children in line with that list. call() holds a per-task
 * lock while it refills filteredFiles from sourceFiles and then hands one lambda to
 * uiController.runOnShow, which first drops children no longer matched and then appends the newly
 * matched ones, queuing a re-sort with the tree's comparator. Cancellation is checked between and
 * inside steps, and a cancelled step throws a RuntimeException. stop() cancels without
 * interrupting and then blocks in await() until the lock is released.
 */
package com.ralvotec.ui;

import com.ralvotec.model.CategoryBackupSetFile;

import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class CategoryFilterTask
	extends Task< Object >
{
	private static final Logger LOGGER = LogManager.getLogger( CategoryFilterTask.class );

	private final ScreenHost uiController;
	private final TreeTableView< CategoryBackupSetFile > treeView;
	private final ObservableList< CategoryBackupSetFile > sourceFiles;
	private final ObservableList< CategoryBackupSetFile > filteredFiles;
	/**
	 * Compared by DateFormatter.matchesAny against the last path element of each entry's path
	 * only.
	 */
	private final String filterNeedle;

	/**
	 * Held for the whole of call(), so await() can wait on it; each task has its own lock, so it
	 * only coordinates callers of this instance.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	public CategoryFilterTask(
		final ScreenHost uiController,
		final TreeTableView< CategoryBackupSetFile > treeTableView,
		final ObservableList< CategoryBackupSetFile > files,
		final ObservableList< CategoryBackupSetFile > filteredRecords,
		final String filterNeedle )
	{
		this.uiController = uiController;
		this.treeView = treeTableView;
		this.sourceFiles = files;
		this.filteredFiles = filteredRecords;
		this.filterNeedle = filterNeedle;
	}

	@Override
	protected Object call()
		throws Exception
	{
		lock.lock();

		try
		{
			LOGGER.trace( "Start filtering with filter: <{}>", filterNeedle );

			if ( !this.isCancelled() )
			{
				// Replaces filteredFiles in place; the caller's list is shared and sits empty
				// between its clear and addAll.
				applyFilter();
			}

			uiController.runOnShow( () ->
			{
				if ( !isCancelled() )
				{
					// Removal is placed before addition in the same lambda.
					removeStaleItems();
				}

				if ( !isCancelled() )
				{
					addMissingItems();
				}
			} );
		}
		finally
		{
			LOGGER.trace( "Done filtering with needle: <{}>", filterNeedle );
			lock.unlock();
		}

		return null;
	}

	private void addMissingItems()
	{
		// Collecting the shown values into a set makes each membership test a hash lookup; with
		// shown {a, b} and filtered [a, c], only c becomes a new TreeItem.
		final Set< CategoryBackupSetFile > shownFiles = treeView.getRoot().getChildren().stream()
			.map( child -> child.getValue() )
			.collect( Collectors.toSet() );
		// The isCancelled test inside the predicate skips the remaining records once cancelled,
		// and the check below then aborts.
		final List< TreeItem< CategoryBackupSetFile > > toBeAdded = filteredFiles.filtered( record -> !isCancelled() && !shownFiles.contains( record ) ).stream()
			.map( TreeItem< CategoryBackupSetFile >::new )
			.collect( Collectors.toList() );

		if ( isCancelled() )
		{
			throw new RuntimeException( "Cancelled" );
		}

		LOGGER.trace( "Found {} records to be added to the list for needle: <{}>", toBeAdded.size(), filterNeedle );
		// Each item goes to runOnShow separately and re-checks cancellation when it runs, so a
		// cancel can stop the additions partway.
		toBeAdded.forEach( file ->
		{
			if ( !isCancelled() )
			{
				uiController.runOnShow( () ->
				{
					if ( !isCancelled() )
					{
						treeView.getRoot().getChildren().add( file );
					}
				} );
			}
		} );
		// Queued after the add calls, so the sort uses the tree's current comparator on the full
		// set of children.
		uiController.runOnShow( () ->
		{
			treeView.getRoot().getChildren().sort( treeView.getComparator() );
			treeView.requestLayout();
		} );

		if ( isCancelled() )
		{
			throw new RuntimeException( "Cancelled" );
		}

		LOGGER.trace( "Done adding {} elements for needle: <{}>, total results: {}", toBeAdded.size(), filterNeedle, filteredFiles.size() );
	}

	private void removeStaleItems()
	{
		// Each test is a linear contains on filteredFiles, so the cost grows with children ×
		// matches; with children [a, b, c] and matches [a, c], only b's item is removed.
		final List< TreeItem< CategoryBackupSetFile > > toBeRemovedFiles = treeView.getRoot().getChildren().stream()
			.filter( removeCandidate -> !isCancelled() && !filteredFiles.contains( removeCandidate.getValue() ) )
			.collect( Collectors.toList() );

		if ( isCancelled() )
		{
			throw new RuntimeException( "Cancelled" );
		}

		LOGGER.trace( "Found {} records to be removed from the list for needle: <{}>", toBeRemovedFiles.size(), filterNeedle );
		uiController.runOnShow( () ->
		{
			if ( !isCancelled() )
			{
				treeView.getRoot().getChildren().removeAll( toBeRemovedFiles );
			}
		} );

		if ( isCancelled() )
		{
			throw new RuntimeException( "Cancelled" );
		}

		LOGGER.trace( "Done removing {} elements no longer shown for needle: <{}>", toBeRemovedFiles.size(), filterNeedle );
	}

	private void applyFilter()
	{
		filteredFiles.clear();
		// filtered() gives a view over sourceFiles, and addAll copies the matching items; for a
		// path "docs/report.txt" only "report.txt" is matched.
		filteredFiles.addAll( sourceFiles.filtered( item ->
			!isCancelled()
				&& DateFormatter.matchesAny( filterNeedle, Paths.get( item.getPath() ).getFileName().toString() ) ) );

		if ( isCancelled() )
		{
			throw new RuntimeException( "Cancelled" );
		}

		LOGGER.trace( "Filtered {} records containing needle: <{}>", filteredFiles.size(), filterNeedle );
	}

	public void stop()
	{
		LOGGER.trace( "Cancelling filtering with needle: <{}>", filterNeedle );
		// Passing false does not interrupt the worker thread; a running pass stops only at its own
		// isCancelled checks.
		this.cancel( false );
		await();
	}

	// Blocks until a running filter pass has released the lock
	public void await()
	{
		// Lock and immediate unlock return at once when no pass holds the lock, including before
		// call() has started.
		lock.lock();
		lock.unlock();
	}
}
