/*
 * Empty marker type; implementers such as getBaldesTask declare their own execute method.
 */
package ar.edu.ixterio.semmobile.tasks;

public interface TaskExecutor {
}
